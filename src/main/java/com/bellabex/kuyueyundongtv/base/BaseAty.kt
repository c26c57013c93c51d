/*
 * Abstract base for activities. onCreate sets up a full-screen, secure window with fades, inflates
 * the subclass layout, then either fails validation or runs the hooks initData, initAdapter,
 * setListener, setView and fillData in that order. It also gives a coroutine scope that is
 * cancelled in onDestroy, a 500 ms click debounce, launch helpers that add a scene transition on
 * API 26 and above, and toast helpers. Keyboard hiding runs when a tap ends outside the focused
 * EditText.
 */
package com.bellabex.kuyueyundongtv.base

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.transition.Fade
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.LogUtils
import com.noober.background.BackgroundLibrary
import com.tamsiree.rxkit.view.RxToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import qiu.niorgai.StatusBarCompat

/**
 * @Description:    所有Activity父类
 */
abstract class BaseAty : FragmentActivity(),CoroutineScope by MainScope(), Thread.UncaughtExceptionHandler {

    /**
     * Only logs the cause and message with LogUtils and does not rethrow.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        LogUtils.d(e.cause, e.message)
    }

    private var lastClickTime: Long = 0

    /**
     * Returns true at most once per 500 ms. A call at t=1000 after one at t=700 gives 300, so it
     * returns false and keeps 700. A call at t=1201 gives 501, so it returns true and stores 1201.
     */
    protected open fun canClick(): Boolean {
        return if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            true
        } else {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // handle translucent status bar
        StatusBarCompat.translucentStatusBar(this)
        // customize layout
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        // Runs before super.onCreate and setContentView, so the library is already active when the
        // layout is inflated.
        BackgroundLibrary.inject(this);
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window.enterTransition= Fade().setDuration(500L)
        window.exitTransition= Fade().setDuration(500L)
        setContentView(setLayoutID())
        try {
            // A true result means the data failed validation: the error toast is shown, the
            // activity finishes and no hook runs.
            if (validationData()) {
                showErrorToast("数据校验失败")
                finish()
            } else {
                initData()
                initAdapter()
                setListener()
                setView()
                fillData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Coroutines launched in this activity's scope end with it.
        cancel()
        super.onDestroy()
    }

    protected abstract fun setLayoutID(): Int

    protected open fun initData() {}

    protected open fun initAdapter() {}

    protected open fun setListener() {}

    protected open fun setView() {}

    protected open fun fillData() {}

    protected open fun validationData(): Boolean {
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The check runs only when the finger lifts, so a drag that starts inside the field does
        // not close the keyboard.
        if (ev!!.action == MotionEvent.ACTION_UP) {
            val v = currentFocus
            if (v != null && shouldHideInput(v, ev)) {
                hideKeyboard(v)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    protected fun intentTo(intent: Intent) {
        // Options are passed only on API 26 and above; older versions start with no transition.
        // Every launch helper below uses the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        } else {
            this.startActivity(intent)
        }
    }

    /**
     * Reuses the caller's intent and only replaces its target class, so any extras already on it
     * are kept.
     */
    protected fun intentTo(intent: Intent, to: Class<*>) {
        intent.setClass(this, to)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        } else {
            this.startActivity(intent)
        }
    }
    protected fun intentTo(intent: Intent, requestCode:Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startActivityForResult(intent,requestCode, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        } else {
            this.startActivityForResult(intent,requestCode)
        }
    }

    protected open fun intentTo(to: Class<*>) {
        val intent = Intent(this, to)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        } else {
            this.startActivity(intent)
        }
    }

    protected open fun intentTo(to: Class<*>?,requestCode:Int) {
        val intent = Intent(this, to)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startActivityForResult(intent,requestCode,ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        } else {
            this.startActivityForResult(intent,requestCode)
        }
    }

    protected open fun intentAndFinish(to: Class<*>) {
        val intent = Intent(this, to)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        } else {
            this.startActivity(intent)
        }
        // Finish runs 700 ms after the launch, which is later than the 500 ms fades set in
        // onCreate.
        Handler().postDelayed({ this.finish() }, 700)
    }

    protected open fun intentAndFinish(intent: Intent, to: Class<*>) {
        intent.setClass(this, to)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        } else {
            this.startActivity(intent)
        }
        Handler().postDelayed({ this.finish() }, 700)
    }

    protected open fun showInfoToast(content: Any) {
        if (isFinishing) return
        RxToast.info(getString(content))
    }

    protected open fun showSuccessToast(content: Any) {
        if (isFinishing) return
        RxToast.success(getString(content))
    }

    protected open fun showErrorToast(content: Any) {
        if (isFinishing) return
        RxToast.error(getString(content))
    }

    /**
     * A String is returned as it is and an Int is looked up as a string resource id. Any other
     * type gets the fixed fallback text.
     */
    private fun getString(content: Any): String {
        return when (content) {
            is String -> {
                content
            }
            is Int -> {
                resources.getString(content)
            }
            else -> {
                "错误"
            }
        }
    }

    /**
     * Returns true when the tap falls outside the EditText's screen bounds, with the edges counted
     * as inside, and returns true for any other kind of view. Example: a field at left 100, top
     * 200, sized 300x50, has right 400 and bottom 250. A tap at (400,250) keeps the keyboard and a
     * tap at (401,250) hides it.
     */
    protected open fun shouldHideInput(v: View, event: MotionEvent): Boolean {
        if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop)
            val left: Int = leftTop[0]
            val top: Int = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            return !(x >= left && x <= right
                    && y >= top && y <= bottom)
        }
        return true
    }

    private fun hideKeyboard(v: View) {
        v.clearFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard showing if the user opened it explicitly.
        imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Both properties return this typed as BaseAty, so lambdas and inner classes can reach the
     * activity.
     */
    protected val aty: BaseAty get() = this

    protected val context: BaseAty get() = this

}
