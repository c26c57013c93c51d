/*
 * Abstract base for fragments that mirrors the activity base. onCreateView sets 500 ms fades on
 * the host window and inflates the subclass layout. onViewCreated then checks validation and runs
 * the same five hooks in the same order. It also provides a 500 ms click debounce, launch helpers
 * that add a scene transition on newer versions, toast helpers, and an onKeyDown hook that returns
 * false by default.
 */
package com.bellabex.kuyueyundongtv.base

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.tamsiree.rxkit.view.RxToast

/**
 * @Description:    所有Fragment父类
 */
abstract class BaseFrg : Fragment(), Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogUtils.d(e.cause, e.message)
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

    private var lastClickTime: Long = 0

    /**
     * Works the same as the activity debounce, with the timestamp kept separately for each
     * fragment instance.
     */
    protected open fun canClick(): Boolean {
        return if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            true
        } else {
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        requireActivity().window.enterTransition= Fade().setDuration(500L)
        requireActivity().window.exitTransition= Fade().setDuration(500L)
        return inflater.inflate(setLayoutID(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Unlike the activity base, a failed validation only shows the toast. The fragment
            // stays in place and no hook runs.
            if (validationData()) {
                showErrorToast("数据校验失败")
            } else {
                initData()
                initAdapter()
                setListener()
                setView()
                fillData()
            }
        } catch (e: Exception) {
            // Exceptions from the hooks are printed and swallowed here.
            e.printStackTrace()
        }
    }

    protected open fun intentTo(to: Class<*>) {
        val intent = Intent(this.activity, to)
        // On API 26 and above the options come from the host activity and carry a scene
        // transition; below that it is a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this.activity).toBundle())
        } else {
            this.startActivity(intent)
        }
    }

    protected open fun intentTo(intent: Intent, to: Class<*>) {
        intent.setClass(requireContext(), to)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this.activity).toBundle())
        } else {
            this.startActivity(intent)
        }
    }

    protected open fun showInfoToast(content: Any) {
        // requireActivity throws if the fragment is detached, so toasts must only be shown while
        // it is attached.
        if (requireActivity().isFinishing) return
        RxToast.info(getString(content))
    }

    protected open fun showSuccessToast(content: Any) {
        if (requireActivity().isFinishing) return
        RxToast.success(getString(content))
    }

    protected open fun showErrorToast(content: Any) {
        if (requireActivity().isFinishing) return
        RxToast.error(getString(content))
    }

    /**
     * Uses the same mapping as the activity base, but looks up Int resource ids through the
     * fragment's resources.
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
     * Returns false by default, meaning the key is not consumed; subclasses override it to handle
     * keys.
     */
    open fun onKeyDown(keyCode: Int): Boolean {
        return false
    }

}
