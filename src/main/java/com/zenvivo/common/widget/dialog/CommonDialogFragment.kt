/*
 * A confirm/cancel dialog configured through a chainable, Serializable DialogBuilder. build stores
 * the builder in the fragment's arguments, and onCreate reads it back into mDialogBuilder;
 * initViews and getDialogBuilder both depend on that field, so neither may run before onCreate.
 * initViews copies the builder's texts into the layout, hides the cancel button on request and
 * attaches the cancel and confirm click listeners, which onDestroyContent detaches again.
 */
package com.zenvivo.common.widget.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseDialogFragment
import app.ui.dialog.CancelClickListener
import app.ui.dialog.ConfirmClickListener
import com.hexin.personal.common.R
import java.io.Serializable

class CommonDialogFragment : BaseDialogFragment() {

    /**
     * Each change method returns the same builder so calls chain; the class must stay Serializable
     * because the whole object travels inside the argument Bundle.
     */
    class DialogBuilder : Serializable {
        var content = ""
        /**
         * The defaults are the Chinese labels for Cancel and Confirm.
         */
        var leftBtnContent = "取消"
        var rightBtnContent = "确定"
        var isHideCancelBtn = false
        var fromType = ""

        fun changeIsHideCancelBtn(isHideCancelBtn: Boolean): DialogBuilder {
            this.isHideCancelBtn = isHideCancelBtn
            return this
        }

        fun changeLeftBtnContent(leftBtnContent: String): DialogBuilder {
            this.leftBtnContent = leftBtnContent
            return this
        }

        fun changeRightBtnContent(rightBtnContent: String): DialogBuilder {
            this.rightBtnContent = rightBtnContent
            return this
        }

        fun addContent(content: String): DialogBuilder {
            this.content = content
            return this
        }

        fun addFromType(fromType: String): DialogBuilder {
            this.fromType = fromType
            return this
        }

        fun build(): CommonDialogFragment {
            return CommonDialogFragment.createFragment(this)
        }

    }

    companion object {
        private const val COMMON_DIALOG_FRAGMENT_BUILDER = "COMMON_DIALOG_FRAGMENT_BUILDER"

        /**
         * Keeping the builder in arguments rather than in a field lets it survive fragment
         * recreation, when the system restores the arguments and onCreate reads them again.
         */
        private fun createFragment(builder: DialogBuilder): CommonDialogFragment {
            val args = Bundle().apply {
                putSerializable(COMMON_DIALOG_FRAGMENT_BUILDER, builder)
            }
            val fragment = CommonDialogFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The builder the fragment was made from; the button listeners read its fromType.
         */
        @JvmStatic
        fun getDialogBuilder(fragment: CommonDialogFragment): DialogBuilder {
            // Throws UninitializedPropertyAccessException if called before this fragment's
            // onCreate has set mDialogBuilder.
            return fragment.mDialogBuilder
        }
    }

    /**
     * Confirm/cancel without the source; set through setConfirmListener (or as cancelListener).
     */
    interface ISelectListener : ConfirmListener, CancelListener {
        fun onConfirm()
        fun onCancel()

        /**
         * The source string is discarded here, so an implementer cannot tell callers apart.
         */
        override fun onConfirm(source: String) {
            onConfirm()
        }

        override fun onCancel(source: String) {
            onCancel()
        }
    }

    private lateinit var mDialogBuilder: DialogBuilder

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws when arguments are missing or hold no builder, so instances must come
        // from DialogBuilder.build.
        mDialogBuilder = arguments?.getSerializable(COMMON_DIALOG_FRAGMENT_BUILDER) as DialogBuilder
    }

    override fun initViews() {
        // The !! checks fail at once if the layout lacks one of these ids.
        setTextIfNotEmpty(requireView().findViewById<TextView>(R.id.tvDialogContent)!!, mDialogBuilder.content)
        setTextIfNotEmpty(requireView().findViewById<TextView>(R.id.btnCancel)!!, mDialogBuilder.leftBtnContent)
        setTextIfNotEmpty(requireView().findViewById<TextView>(R.id.btnConfirm)!!, mDialogBuilder.rightBtnContent)
        // GONE rather than INVISIBLE, so the hidden button also gives up its space.
        requireView().findViewById<TextView>(R.id.btnCancel)!!.visibility =
            if (mDialogBuilder.isHideCancelBtn) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.btnCancel)!!.setOnClickListener(
            CancelClickListener(this)
        )
        requireView().findViewById<TextView>(R.id.btnConfirm)!!.setOnClickListener(
            ConfirmClickListener(this)
        )
    }

    /**
     * The support library's Fragment has no requireView; the view exists once initViews runs.
     */
    private fun requireView(): View = view ?: throw IllegalStateException("$this has no view")

    override fun onDestroyContent() {
        // The destroyed view's buttons no longer hold this fragment.
        view?.findViewById<TextView>(R.id.btnCancel)?.setOnClickListener(null)
        view?.findViewById<TextView>(R.id.btnConfirm)?.setOnClickListener(null)
    }

    /**
     * Null or empty content leaves whatever text the layout already has, so an empty label passed
     * to a builder method keeps the layout default.
     */
    fun setTextIfNotEmpty(textView: TextView, content: String) {
        if (!TextUtils.isEmpty(content)) {
            textView.text = content
        }
    }
}
