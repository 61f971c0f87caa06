/*
 * Keeps at most one dialog alive through the companion's shared dialog field. Each showing method
 * builds a view and ends in show, which first calls dismiss on any earlier dialog and then
 * attaches a new one to BaseApplication.nowActivity. build inflates the shared layout, fills the
 * title, content, hint and confirm text through setText so that blank parts collapse, and wires
 * the confirm button. The two-button form then adds the cancel button, and a few callers change
 * the live dialog after show returns. If no activity is current, show returns without displaying
 * anything, so callers that touch dialog afterwards find it null.
 */
package com.pelriren.baselibrary.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelriren.baselibrary.BaseApplication
import com.pelriren.baselibrary.R
import com.pelriren.baselibrary.activity.WebViewActivity
import com.pelriren.baselibrary.listener.CustomOnClickListener

/**
 * 对话框，显示在当前 Activity 上，同一时间只有一个。确认按钮调用 listener.onCustomClick（listener 为空时关闭对话框），
 * 取消按钮关闭对话框并调用 listener.onCancel。gravity 为内容的对齐方式。
 */
class DialogUtil {

    companion object {
        /**
         * The single dialog shared by every method here; it is null after dismiss or when show
         * found no activity, and showing a new dialog replaces it.
         */
        private var dialog: Dialog? = null

        /**
         * Also false when the dialog was closed by back press or an outside tap, since then the
         * field stays non-null but Dialog.isShowing is false.
         */
        fun isShowing(): Boolean = dialog?.isShowing == true

        fun dismiss() {
            // A null owner counts as not destroyed, so that dialog is still dismissed; the field
            // is cleared in every case so the next show starts fresh.
            dialog?.let { if (it.ownerActivity?.isDestroyed != true) it.dismiss() }
            dialog = null
        }

        /*自定义内容的对话框*/
        fun showDialog(view: View) {
            // The view is shown as given, with no buttons or listeners added, so the caller's view
            // must provide its own way to close it.
            show(view, true)
        }

        fun showDialog(title: String?, content: String?, cancel: String?, confirm: String?, listener: CustomOnClickListener<*>?) {
            // These overloads fill in centered content, no hint and a cancelable dialog, then
            // delegate to the eight-argument form.
            showDialog(title, content, Gravity.CENTER, null, cancel, confirm, true, listener)
        }

        fun showDialog(title: String?, content: String?, cancel: String?, confirm: String?, cancelable: Boolean, listener: CustomOnClickListener<*>?) {
            showDialog(title, content, Gravity.CENTER, null, cancel, confirm, cancelable, listener)
        }

        fun showDialog(title: String?, content: String?, gravity: Int, cancel: String?, confirm: String?, listener: CustomOnClickListener<*>?) {
            showDialog(title, content, gravity, null, cancel, confirm, true, listener)
        }

        /*hint：内容下方的灰色小字*/
        fun showDialog(
            title: String?, content: String?, gravity: Int, hint: String?, cancel: String?, confirm: String?, cancelable: Boolean,
            listener: CustomOnClickListener<*>?
        ) {
            // build has already wired confirm to listener, or to dismiss when listener is null;
            // only this form sets the cancel button visible, and the one-button variants never
            // touch it.
            val view = build(title, content, gravity, hint, confirm, listener)
            view.findViewById<TextView>(R.id.base_tv_dialog_cancel).apply {
                text = cancel
                visibility = View.VISIBLE
                setOnClickListener {
                    // Dismiss runs before onCancel, so a listener that opens another dialog does
                    // not have it closed by this click.
                    dismiss()
                    listener?.onCancel(it)
                }
            }
            // With cancelable false, back press does not close the dialog, leaving the two buttons
            // as the way out.
            show(view, cancelable)
        }

        /*只有一个按钮的对话框*/
        fun showDialogSimple(title: String?, content: String?, confirm: String?, listener: CustomOnClickListener<*>?) {
            // No cancel button is set up here; confirm alone closes the dialog when listener is
            // null.
            show(build(title, content, Gravity.CENTER, null, confirm, listener), true)
        }

        fun showDialogSimple(title: String?, content: String?, confirm: String?, cancelable: Boolean, listener: CustomOnClickListener<*>?) {
            show(build(title, content, Gravity.CENTER, null, confirm, listener), cancelable)
        }

        fun showDialogSimple(title: String?, content: String?, gravity: Int, confirm: String?, listener: CustomOnClickListener<*>?) {
            show(build(title, content, gravity, null, confirm, listener), true)
        }

        /*按钮先关闭对话框再调用 listener；对话框被取消（返回键、点外面）时调用 cancelListener*/
        fun showDialogSimpleDismiss(
            title: String?, content: String?, confirm: String?, cancelable: Boolean, listener: CustomOnClickListener<*>?,
            cancelListener: CustomOnClickListener<*>?
        ) {
            // listener is passed to build as null, and the confirm handler is then replaced so
            // that it always dismisses first and calls listener second.
            val view = build(title, content, Gravity.CENTER, null, confirm, null)
            view.findViewById<TextView>(R.id.base_tv_dialog_confirm).setOnClickListener {
                dismiss()
                listener?.onCustomClick(it)
            }
            show(view, cancelable)
            // Set after show because show creates the dialog; if no activity was current, dialog
            // is null and the cancel listener is dropped. A Dialog's cancel listener fires on
            // cancel (back press or outside tap), not on dismiss, so the confirm button never
            // triggers it.
            dialog?.setOnCancelListener { cancelListener?.onCustomClick(null) }
        }

        /*拨打电话*/
        fun showPhoneCall(context: Context?, phone: String?) {
            showDialog("拨打电话", phone, "取消", "呼叫", object : CustomOnClickListener<Any>() {
                override fun onCustomClick(v: View?) {
                    // Uses the clicked button's context when no context was passed; ACTION_DIAL
                    // with the tel: URI opens the dialer with the number filled in, and the user
                    // still places the call.
                    dismiss()
                    (context ?: v?.context)?.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                }
            })
        }

        /*班组进度说明*/
        fun showTeamProgressInstruction() {
            val activity = BaseApplication.nowActivity ?: return
            // No listener, so the button simply dismisses; content is aligned to the start rather
            // than centered.
            showDialogSimple(activity.getString(R.string.base_team_progress_title), activity.getString(R.string.base_team_progress_instruction), Gravity.START, "我知道了", null)
        }

        /*用户协议和隐私政策，点同意执行 listener*/
        fun showAgreement(listener: CustomOnClickListener<*>?) {
            val activity = BaseApplication.nowActivity ?: return
            // Not cancelable, so the user has to choose. content is null here, so build hides the
            // content view, which is filled with linked text below.
            showDialog(activity.getString(R.string.base_agreement_title), null, Gravity.START, null, "不同意", "同意", false, listener)
            // Each link call marks only the first occurrence of its word; a word missing from the
            // string leaves that part as plain text.
            val text = SpannableString(activity.getString(R.string.base_agreement))
            link(text, "《用户协议》", "https://capi.example:8082/api/company/front/public/article/detail/useragreement")
            link(text, "《隐私政策》", "https://capi.example:8082/api/company/front/public/article/detail/PrivacyPolicy")
            // Found through the live dialog, which exists only if show found an activity; the view
            // is made visible again because build hid it, and LinkMovementMethod lets the
            // ClickableSpans receive taps.
            dialog?.findViewById<TextView>(R.id.base_tv_dialog_content)?.apply {
                this.text = text
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()
            }
        }

        private fun link(text: SpannableString, word: String, url: String) {
            // Example: a word six characters long found at index 10 gets a span from 10 to 16,
            // with the end exclusive.
            val start = text.indexOf(word)
            if (start < 0) return
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = WebViewActivity.load(widget.context, url)
            }, start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        private fun build(title: String?, content: String?, gravity: Int, hint: String?, confirm: String?, listener: CustomOnClickListener<*>?): View {
            // Inflates with the current activity when there is one, otherwise with the application
            // context; with a null parent, the layout root's own layout params are not applied.
            val view = LayoutInflater.from(BaseApplication.nowActivity ?: BaseApplication.application).inflate(R.layout.base_dialog, null)
            setText(view.findViewById(R.id.base_tv_dialog_title), title)
            // Only content that begins with <html> is parsed as HTML; any other text, including
            // markup that starts differently, is shown literally.
            setText(view.findViewById(R.id.base_tv_dialog_content), if (content?.startsWith("<html>") == true) Html.fromHtml(content) else content)
            view.findViewById<TextView>(R.id.base_tv_dialog_content).gravity = gravity
            setText(view.findViewById(R.id.base_tv_dialog_hint), hint)
            view.findViewById<TextView>(R.id.base_tv_dialog_confirm).apply {
                text = confirm
                // listener is captured when the view is built; with a listener set, the dialog
                // stays open unless the listener closes it.
                setOnClickListener { if (listener == null) dismiss() else listener.onCustomClick(it) }
            }
            return view
        }

        private fun setText(textView: TextView, text: CharSequence?) {
            textView.text = text
            // A null or empty value hides the view with GONE, so it takes no space in the layout.
            textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        private fun show(view: View, cancelable: Boolean) {
            // The previous dialog is closed even when no activity is current, so it never lingers
            // behind a failed show.
            dismiss()
            val activity = BaseApplication.nowActivity ?: return
            // The owner activity is recorded so that dismiss can check whether it has been
            // destroyed.
            dialog = Dialog(activity, R.style.BaseDialog).apply {
                setOwnerActivity(activity)
                setContentView(view)
                setCancelable(cancelable)
                show()
            }
        }
    }
}
