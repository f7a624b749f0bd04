/*
 * Base activity that can lock the screen to portrait on phones or landscape on tablets, then
 * inflates the subclass's layout. Its protected helpers wrap supportFragmentManager so that each
 * call runs in its own transaction. All of them except switchFragment commit with
 * commitAllowingStateLoss. Toast helpers post to the UI thread and skip empty text.
 */
package com.baijiayun.liveuibase.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.baijiayun.livecore.utils.ToastCompat
import com.baijiayun.liveuibase.utils.DisplayUtils

abstract class BaseScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The orientation is requested before setContentView, so the layout is inflated
        // afterwards. A subclass that overrides isDefaultOrientation to return false keeps its own
        // orientation.
        if (isDefaultOrientation()) {
            initScreenOrientation()
        }
        setContentView(getLayoutId())
    }

    private fun initScreenOrientation() {
        requestedOrientation = if (!DisplayUtils.isPad(this)) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    abstract fun getLayoutId(): Int


    /**
     * A null tag takes the untagged add, and the same tag, null or not, names the back stack
     * entry. A null fragment throws NullPointerException.
     */
    protected fun addFragment(layoutId: Int, fragment: Fragment?, addToBackStack: Boolean, fragmentTag: String?) {
        val transaction = supportFragmentManager.beginTransaction()
        if (fragmentTag == null) {
            transaction.add(layoutId, fragment!!)
        } else {
            transaction.add(layoutId, fragment!!, fragmentTag)
        }
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag)
        }
        transaction.commitAllowingStateLoss()
    }


    @JvmOverloads
    protected fun addFragment(layoutId: Int, fragment: Fragment?, addToBackStack: Boolean = false) {
        addFragment(layoutId, fragment, addToBackStack, null)
    }

    protected fun addFragment(layoutId: Int, fragment: Fragment?, tag: String?) {
        addFragment(layoutId, fragment, false, tag)
    }


    protected fun findFragment(layoutId: Int): Fragment? {
        return supportFragmentManager.findFragmentById(layoutId)
    }


    protected fun removeFragment(fragment: Fragment?) {
        if (fragment == null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commitAllowingStateLoss()
    }

    protected fun removeAllFragment() {
        // Each fragment is removed in its own transaction rather than in one batch.
        supportFragmentManager.fragments.forEach {
            it?.let {
                supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }

        }
    }

    protected fun hideFragment(fragment: Fragment) {
        // A fragment that has not been added is left alone.
        if (!fragment.isAdded) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(fragment)
        transaction.commitAllowingStateLoss()
    }

    protected fun replaceFragment(layoutId: Int, fragment: Fragment?) {
        val transaction = supportFragmentManager
            .beginTransaction()
        transaction.replace(layoutId, fragment!!)
        transaction.commitAllowingStateLoss()
    }


    protected fun showFragment(fragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.show(fragment!!)
        transaction.commitAllowingStateLoss()
    }


    /**
     * If `to` is not yet added, it is added into layoutId; otherwise it is shown. This one uses
     * commit(), which throws if the activity state is already saved.
     */
    protected fun switchFragment(from: Fragment, to: Fragment, layoutId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        if (!to.isAdded) {
            transaction.hide(from).add(layoutId, to).commit()
        } else {
            transaction.hide(from).show(to).commit()
        }
    }

    protected fun showToastMessage(message: String?) {
        // A null or empty message is dropped before anything is posted.
        if (TextUtils.isEmpty(message)) return
        runOnUiThread {
            // The activity may have finished or been destroyed before the posted block runs, so
            // the check is made inside it.
            if (!isFinishing && !isDestroyed) {
                ToastCompat.showToastCenter(this, message, Toast.LENGTH_SHORT)
            }
        }
    }

    protected fun showToastMessage(strRes: Int) {
        showToastMessage(resources.getString(strRes))
    }

    open fun isDefaultOrientation(): Boolean = true
}
