/*
 * Persists the user's profile and login flag in one SharedPreferences file through blankj's
 * SPUtils, with one key per field. Every getter and setter looks up the same named instance, so a
 * value written by one call is seen by any later read. HttpUtils reads the stored ID when it
 * builds requests. clear wipes every key at once.
 */
package com.bellabex.kuyueyundongtv.utils

import com.blankj.utilcode.util.SPUtils

object UserCacheUtils {

    /**
     * Name of the preferences file that every method here opens.
     */
    private const val USER_CACHE = "userCache"
    private const val IS_LOGIN = "isLogin"
    private const val ID = "id"
    private const val NAME = "name"
    private const val AVATAR = "avatar"
    private const val SCORE = "score"
    private const val VICTORY = "victory"
    private const val DAY = "day"
    private const val EXPIRE_TIME = "expire"

    //保存登录状态
    fun setLogin() {
        // This only ever writes true; the login flag goes back to false only through clear.
        SPUtils.getInstance(USER_CACHE).put(IS_LOGIN, true)
    }

    //获取是否登录
    val isLogin: Boolean
        get() = SPUtils.getInstance(USER_CACHE).getBoolean(IS_LOGIN, false)

    //保存ID
    fun saveID(userID: Int) {
        SPUtils.getInstance(USER_CACHE).put(ID, userID)
    }

    //获取ID
    fun getID(): Int {
        // Defaults to 0 when no ID is saved, and HttpUtils sends that value as user_id.
        return SPUtils.getInstance(USER_CACHE).getInt(ID, 0)
    }

    //保存Name
    fun saveName(name: String) {
        SPUtils.getInstance(USER_CACHE).put(NAME, name)
    }

    //获取Name
    fun getName(): String {
        // No default is given, so SPUtils' own fallback string is returned before saveName has
        // run.
        return SPUtils.getInstance(USER_CACHE).getString(NAME)
    }

    //保存头像URL
    fun saveAvatar(avatarUrl: String) {
        SPUtils.getInstance(USER_CACHE).put(AVATAR, avatarUrl)
    }

    //获取头像URL
    fun getAvatar(): String {
        return SPUtils.getInstance(USER_CACHE).getString(AVATAR)
    }

    //保存得分
    fun saveScore(score: Int) {
        SPUtils.getInstance(USER_CACHE).put(SCORE, score)
    }

    //获取得分
    fun getScore(): Int {
        // No explicit default is given, so SPUtils' own integer fallback is returned when no score
        // is stored; the same applies to victory and day.
        return SPUtils.getInstance(USER_CACHE).getInt(SCORE)
    }

    //保存胜利数
    fun saveVictory(victory: Int) {
        SPUtils.getInstance(USER_CACHE).put(VICTORY, victory)
    }

    //获取胜利数
    fun getVictory(): Int {
        return SPUtils.getInstance(USER_CACHE).getInt(VICTORY)
    }

    //保存天数
    fun saveDay(day: Int) {
        SPUtils.getInstance(USER_CACHE).put(DAY, day)
    }

    //获取天数
    fun getDay(): Int {
        return SPUtils.getInstance(USER_CACHE).getInt(DAY)
    }

    //保存过期时间
    fun saveExpireTime(expireTime: String) {
        SPUtils.getInstance(USER_CACHE).put(EXPIRE_TIME, expireTime)
    }

    //获取过期时间
    fun getExpireTime(): String {
        // Unlike getName and getAvatar, this passes an explicit empty default.
        return SPUtils.getInstance(USER_CACHE).getString(EXPIRE_TIME, "")
    }

    //清理所有信息
    fun clear() {
        val sp = SPUtils.getInstance(USER_CACHE)
        // Removes every key in the file, including the login flag and ID, so isLogin reads false
        // and getID returns 0 afterwards.
        sp.clear()
    }
}
