/*
 * Wraps the app's backend GET endpoints so a caller passes a callback and gets back either a
 * parsed model or a raw value. Each function builds a relative path and sends it through EasyHttp.
 * Where the endpoint needs it, the path includes the cached user ID from UserCacheUtils. A
 * SimpleCallBack receives the response body as a String, and most success handlers parse it with a
 * new Gson instance into a model type. Parse failures are only logged, and most network errors
 * only show a toast, so in those cases the caller's callback never runs. requestVipSetQrCode and
 * chkRoom also call back on error, with null and an empty string respectively.
 */
package com.bellabex.kuyueyundongtv.utils

import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.bellabex.kuyueyundongtv.model.ModelDescribe
import com.bellabex.kuyueyundongtv.model.ModelMatchingRoom
import com.bellabex.kuyueyundongtv.model.ModelOrder
import com.bellabex.kuyueyundongtv.model.ModelQuickStart
import com.bellabex.kuyueyundongtv.model.ModelVipSet
import com.bellabex.kuyueyundongtv.model.ModelWeather
import com.tamsiree.rxkit.view.RxToast
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

object HttpUtils {

    /**
     * Full base address of the API; every request path below is relative, and nothing in this
     * object prefixes it with this value.
     */
    const val apiAddress = "https://game-api.example/api/"

    //获取天气
    fun requestWeather(back: ((ModelWeather) -> Unit)) {
        EasyHttp.get("v1/get_weather")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    try {
                        // Gson maps the whole body onto ModelWeather; if the body doesn't fit, the
                        // exception lands in the catch and back is not called.
                        val data = Gson().fromJson(t, ModelWeather::class.java)
                        back(data)
                    } catch (e: Exception) {
                        LogUtils.e("${e.message}  ${e.cause}")
                    }
                }

                override fun onError(e: ApiException?) {
                    // On a network failure the user only sees a toast, and the caller gets no
                    // result.
                    RxToast.error("获取天气失败")
                }
            })
    }


    //获取用户会员是否过期
    fun requestVipState(back: ((isVip: Boolean) -> Unit)) {
        // user_id comes from the local cache, which yields 0 when no ID was saved, so this request
        // depends on saveID having run first.
        EasyHttp.get("v2/user_expire_status?user_id=${UserCacheUtils.getID()}")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    try {
                        // Only the boolean under the top-level data key is read; the rest of the
                        // body is ignored.
                        val isVip = JsonUtils.getBoolean(t, "data")
                        back(isVip)
                    } catch (e: Exception) {
                        LogUtils.e("${e.message}  ${e.cause}")
                        // Unlike the parse-and-log handlers, a failed read here also shows the
                        // same toast as a network error.
                        RxToast.error("获取用户信息失败，请稍后再试")
                    }
                }

                override fun onError(e: ApiException?) {
                    RxToast.error("获取用户信息失败，请稍后再试")
                }
            })
    }

    //获取会员套餐
    fun requestVipSet(back: ((ModelVipSet) -> Unit)) {
        EasyHttp.get("v2/tv_package")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    try {
                        // Same pattern as requestWeather: a parse failure is logged and back is
                        // skipped.
                        val data = Gson().fromJson(t, ModelVipSet::class.java)
                        back(data)
                    } catch (e: Exception) {
                        LogUtils.e("${e.message}  ${e.cause}")
                    }
                }

                override fun onError(e: ApiException?) {
                    RxToast.error("获取会员套餐失败，请稍后再试")
                }
            })
    }

    //获取会员套餐二维码
    fun requestVipSetQrCode(vipSetID: Int, back: ((qrCodeUrl: String?) -> Unit)) {
        // The chosen package goes in the type parameter, and the cached user ID ties the order to
        // the current user.
        EasyHttp.get("v2/tv_order_qr?type=$vipSetID&user_id=${UserCacheUtils.getID()}")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    try {
                        // The raw body is handed over unparsed as the QR code URL; the try only
                        // catches exceptions thrown by back itself.
                        back(t)
                    } catch (e: Exception) {
                        LogUtils.e("${e.message}  ${e.cause}")
                    }
                }

                override fun onError(e: ApiException?) {
                    RxToast.error("获取会员套餐信息失败，请稍后再试")
                    // Calling back with null tells the caller the request failed, so it must
                    // handle a null URL.
                    back(null)
                }
            })
    }

    //获取游戏简介
    fun requestGameDescribe(gameId: Int, back: ((ModelDescribe) -> Unit)) {
        // The game ID is sent as the type query parameter.
        EasyHttp.get("v2/tv_map_desc?type=$gameId")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    try {
                        val data = Gson().fromJson(t, ModelDescribe::class.java)
                        back(data)
                    } catch (e: Exception) {
                        LogUtils.e("${e.message}  ${e.cause}")
                    }
                }

                override fun onError(e: ApiException?) {
                    RxToast.error("获取简介失败，请稍后再试")
                }
            })
    }

    //创建房间
    fun createRoom(back: ((roomID: String) -> Unit)) {
        EasyHttp.get("v2/tv_create_room?user_id=${UserCacheUtils.getID()}")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    try {
                        // The new room ID is the string under the top-level data key; a failed
                        // read shows the same toast as a network error.
                        val roomID = JsonUtils.getString(t, "data")
                        back(roomID)
                    } catch (e: Exception) {
                        LogUtils.e("${e.message}  ${e.cause}")
                        RxToast.error("创建房间失败，请稍后再试")
                    }
                }

                override fun onError(e: ApiException?) {
                    RxToast.error("创建房间失败，请稍后再试")
                }
            })
    }

    //检查房间ID，返回房间IP地址
    fun chkRoom(roomID: String, back: ((roomIP: String) -> Unit)) {
        // The room ID goes in the track parameter, and the response body is used as the room's IP
        // address exactly as received.
        EasyHttp.get("v1/get_ip?track=$roomID")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    // A null body and a network error both end in an empty string, so callers must
                    // treat an empty result as a failed lookup; this path shows no toast.
                    if (t != null) {
                        back(t)
                    } else {
                        back("")
                    }
                }

                override fun onError(e: ApiException?) {
                    back("")
                }

            })
    }

    //匹配房间数据
    fun requestMatchingRoom(gameType: Int, back: ((ModelMatchingRoom) -> Unit)) {
        EasyHttp.get("v2/online_user?game_type=$gameType")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    try {
                        // A parse failure is only logged, so the matching screen gets no callback
                        // in that case.
                        val data = Gson().fromJson(t, ModelMatchingRoom::class.java)
                        back(data)
                    } catch (e: Exception) {
                        LogUtils.e("${e.message}  ${e.cause}")
                    }
                }

                override fun onError(e: ApiException?) {
                    RxToast.error("获取匹配数据失败，请稍后再试")
                }

            })
    }

    //快速开始
    fun requestQuickStartRoom(gameType: Int, back: ((ModelQuickStart) -> Unit)) {
        EasyHttp.get("v2/tv_quick_join?game_type=$gameType")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    try {
                        // Same parse-or-log handling as requestMatchingRoom, against the
                        // quick-join endpoint.
                        val data = Gson().fromJson(t, ModelQuickStart::class.java)
                        back(data)
                    } catch (e: Exception) {
                        LogUtils.e("${e.message}  ${e.cause}")
                    }
                }

                override fun onError(e: ApiException?) {
                    RxToast.error("获取房间信息失败，请稍后再试")
                }
            })
    }

    //赛事列表
    fun requestOrderRoom(back: ((ModelOrder) -> Unit)) {
        EasyHttp.get("v2/my_order_game")
            .execute(object : SimpleCallBack<String>() {
                override fun onSuccess(t: String?) {
                    try {
                        // The whole body is parsed into ModelOrder; a mismatch is logged and back
                        // is skipped.
                        val data = Gson().fromJson(t, ModelOrder::class.java)
                        back(data)
                    } catch (e: Exception) {
                        LogUtils.e("${e.message}  ${e.cause}")
                    }
                }

                override fun onError(e: ApiException?) {
                    RxToast.error("获取赛事数据失败，请稍后再试")
                }

            })
    }
}
