/*
 * Provides a base Fragment for the app's screens that shows and dismisses waiting dialogs, toasts,
 * and confirm, alert and custom dialogs in one of two styles picked in onCreate from a resource
 * flag. It also tracks the current request so that it can be cancelled. The progress-dialog cancel
 * listeners pass the recorded request context to the app agent's req_cancel and add the request id
 * to mCancelledReqList. AgentHandler then drops every message while the fragment is paused or
 * while the current id is in that list, and otherwise hands the message to handleMsg. The request
 * ctx, the request id and the AppMsg are static, so all instances share them. onCreate must run
 * before any helper, since it sets mActivity, mApp and the cancelled list.
 */
package com.fenletro.cloud.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The dialog and toast helpers first check that mActivity is set and not finishing, directly or
 * through the overload they delegate to, and return, or return null, otherwise.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set from getActivity() in onCreate; while it is null the dialog and toast helpers do
     * nothing.
     */
    public Activity mActivity;
    /**
     * The application object cast to McldApp; its mAgent is what the cancel listeners call when a
     * progress dialog is cancelled.
     */
    public McldApp mApp;
    /**
     * When true, dialogs go through DialogUtil and toasts through AppMsg; when false, the stock
     * ProgressDialog, AlertDialog and Toast are used.
     */
    public boolean mStyleVimtag = false;
    private Toast mToast;
    /**
     * Held only in the stock style; dismissProgressDialog nulls it, so the next display call
     * builds a fresh dialog.
     */
    public ProgressDialog mProgressDialog = null;
    /**
     * Static, so a message shown by one fragment can be cancelled by dismissToast in another;
     * showToastCustom cancels it before showing a new one.
     */
    public static AppMsg appMsg;
    /**
     * Shared by the vimtag progress dialog and the confirm, alert and custom dialogs, which call
     * dismissProgressDialog before replacing it so a waiting dialog is not left open with no
     * reference to it.
     */
    public DialogUtil dialogUtil;
    /**
     * Static and shared by all fragments; the cancel listeners hand it to mApp.mAgent.req_cancel
     * and fall back to its id when no request id was set.
     */
    public static mcld_ctx mCurrentRequestCtx; // 当前请求的ctx
    /**
     * Static and shared like the ctx above. Zero means no id has been set. The cancel listeners
     * leave it set after recording it, and setCurrentRequest clears it once it was cancelled.
     */
    public static long mRequestId; // 当前请求的id
    /**
     * Duration flags for showToastCustom: 0 maps to LENGTH_SHORT, 1 to LENGTH_LONG, and any other
     * value to LENGTH_LONG_MAX.
     */
    public static final int FLAG_MSG_LENGTH_SHORT = 0;
    public static final int FLAG_MSG_LENGTH_LONG = 1;
    public static final int FLAG_MSG_LENGTH_LONG_MAX = 2;
    /**
     * Milliseconds passed to AppMsg.Style; only the vimtag style uses these values.
     */
    private static final int LENGTH_SHORT = 3000;
    private static final int LENGTH_LONG = 5000;
    /**
     * Integer.MAX_VALUE milliseconds, about 24.8 days.
     */
    private static final int LENGTH_LONG_MAX = Integer.MAX_VALUE;

    /** 请求响应回调中判断 UI还是否存活(还、有效) */
    public boolean isTopStart = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the cancel listeners, setCurrentRequest and AgentHandler have a list to
        // read and add to.
        mCancelledReqList = new ArrayList<>();
        mActivity = getActivity();
        // Requires the application context to be a McldApp; any other type makes the cast throw.
        mApp = (McldApp) mActivity.getApplicationContext();
        // Only the exact resource value "true" enables the vimtag style; any other value,
        // including the "false" fallback argument, keeps the stock style.
        mStyleVimtag = "true".equals(MResource.getStringValueByName(mActivity, "mcs_style_vimtag", "false"));
    }

    /** ListView 嵌套 ListView 展开 */
    public void setListViewHeightBasedOnChildren(McldListView mclistview) {
        // Sizes the list to show every row at once by measuring each row and adding the dividers;
        // with no adapter the layout is left untouched.
        ListAdapter listAdapter = mclistview.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so the cost grows with the adapter's
            // count.
            View listItem = listAdapter.getView(i, null, mclistview);
            // measure(0,0) passes UNSPECIFIED specs, letting each row report its natural height.
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mclistview.getLayoutParams();
        // Dividers sit only between rows, hence count - 1; for example, three rows of 40px with a
        // 2px divider give 120 + 2 * 2 = 124.
        params.height = totalHeight
                + (mclistview.getDividerHeight() * (listAdapter.getCount() - 1));
        mclistview.setLayoutParams(params);
    }

    /**
     * 判断UI当前是否出于pause
     */
    boolean mIsPause = false;

    @Override
    public void onResume() {
        // AgentHandler drops messages while mIsPause is true, so replies that arrive between
        // onPause and onResume are lost, not queued.
        mIsPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        mIsPause = true;
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        isTopStart = true; // UI onStart 属于前台有效
    }

    @Override
    public void onStop() {
        super.onStop();
        // This class only writes isTopStart, which is true from onStart until onStop.
        isTopStart = false;
    }

    @Override
    public void onDestroyView() {
        // Closes the waiting dialog and the AppMsg so neither outlives the view, except when the
        // activity is already finishing, where both helpers return early.
        dismissProgressDialog();
        dismissToast();
        super.onDestroyView();
    }

    /**
     * 记录当前请求的ctx
     *
     * @param ctx
     */
    public void setCurrentRequest(mcld_ctx ctx) {
        // Stores the context that the cancel listeners pass to req_cancel. If the current id was
        // already cancelled, it is reset to 0 so AgentHandler stops filtering on it: with list [7]
        // and mRequestId 7, this call sets the id to 0 and messages pass again.
        mCurrentRequestCtx = ctx;
        if (mCancelledReqList != null && mCancelledReqList.contains(mRequestId)) {
            mRequestId = 0;
        }
    }

    /**
     * 设置请求id，用来取消请求过程
     *
     * @param rid
     */
    public void setRequestId(long rid) {
        // When non-zero, the cancel listeners record this id instead of the ctx's id.
        mRequestId = rid;
    }

    /**
     * 显示等待对话框，发送请求
     */
    public void displayProgressDialog() {
        // The default-message overloads look up a string resource by name and end at
        // displayProgressDialog(msg, outside, cancelable) with cancelable true.
        displayProgressDialog(false);
    }

    /**
     * 显示等待对话框，发送请求
     */
    public void displayProgressDialog(boolean isCanceledOnTouchOutside) {
        if (mActivity != null) {
            displayProgressDialog(getString(MResource.getStringIdByName(mActivity, "mcs_request_send")), isCanceledOnTouchOutside);
        }
    }

    /**
     * 显示等待对话框，登录
     */
    public void displayLoginProgressDialog() {
        displayLoginProgressDialog(false);
    }

    /**
     * 显示等待对话框，登录
     */
    public void displayLoginProgressDialog(boolean isCanceledOnTouchOutside) {
        if (mActivity != null) {
            displayProgressDialog(getString(MResource.getStringIdByName(mActivity, "mcs_sign_ining")), isCanceledOnTouchOutside);
        }
    }

    /**
     * 显示等待对话框，一般操作
     */
    public void displayLoadingDialog() {
        displayLoadingDialog(false);
    }

    /**
     * 显示等待对话框，一般操作
     */
    public void displayLoadingDialog(boolean isCanceledOnTouchOutside) {
        if (mActivity != null) {
            displayProgressDialog(getString(MResource.getStringIdByName(mActivity, "mcs_loading")), isCanceledOnTouchOutside);
        }
    }

    /**
     * 显示等待对话框
     *
     * @param msg 提示信息
     */
    public void displayProgressDialog(String msg) {
        displayProgressDialog(msg, false);
    }

    /**
     * @param msg                     提示信息
     * @param isCanceledOnTouchOutside 点击框体外以外是否可关闭框体
     */
    public void displayProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        // Back-key cancel stays enabled here; the three-argument overload with false makes the
        // dialog uncancellable.
        displayProgressDialog(msg, isCanceledOnTouchOutside, true);
    }

    /**
     * @param msg                     提示信息
     * @param isCanceledOnTouchOutside 点击框体外以外是否可关闭框体
     * @param Cancelable              是否可手动取消等待框体
     */
    public void displayProgressDialog(String msg, boolean isCanceledOnTouchOutside, final boolean Cancelable) {
        if (mActivity != null) {
            if (mActivity.isFinishing()) {
                MLog.e("The current Activity no start_top or destroyed");
                return;
            }
            // Any dialog already held is dismissed and its field nulled first, so the branch below
            // builds a dialog with this call's flags and listener.
            dismissProgressDialog();
            if (mStyleVimtag) {
                if (dialogUtil == null) {
                    dialogUtil = new DialogUtil(mActivity);
                    dialogUtil.displayProgressDialog(msg);
                    dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    dialogUtil.getAlertDialog().setCancelable(Cancelable);
                    // The listener is attached only when some way to cancel exists; with both
                    // flags false the dialog closes only through dismissProgressDialog.
                    if (isCanceledOnTouchOutside || Cancelable) {
                        dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling goes through the static ctx, so it targets the
                                // request most recently recorded by any fragment.
                                mApp.mAgent.req_cancel(mCurrentRequestCtx);
                                // When no id was set, the id falls back to the recorded ctx. With
                                // neither set, nothing is recorded.
                                if (mRequestId == 0 && mCurrentRequestCtx != null) {
                                    mRequestId = mCurrentRequestCtx.getId();
                                }
                                if (mRequestId != 0) {
                                    mCancelledReqList.add(mRequestId);
                                }
                                // The id stays set until the next request replaces it.
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    dialogUtil.displayProgressDialog(msg);
                }
            } else {
                if (mProgressDialog == null) {
                    // Indeterminate ProgressDialog with an empty title.
                    mProgressDialog = ProgressDialog.show(mActivity, "", msg, true);
                    mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    mProgressDialog.setCancelable(Cancelable);
                    // 对话框被取消时，同时取消当前请求
                    if (isCanceledOnTouchOutside || Cancelable) {
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                mApp.mAgent.req_cancel(mCurrentRequestCtx);
                                if (mRequestId == 0 && mCurrentRequestCtx != null) {
                                    mRequestId = mCurrentRequestCtx.getId();
                                }
                                if (mRequestId != 0) {
                                    mCancelledReqList.add(mRequestId);
                                }
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.show();
                }
            }
        }
    }

    /**
     * 显示等待对话框
     *
     * @param msg                     提示信息
     * @param isCanceledOnTouchOutside 点击框体外以外是否可关闭框体
     */
    public Dialog createProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        // Same flow as displayProgressDialog, but it returns the shown dialog so callers can keep
        // it, or null when there is no activity or it is finishing.
        return createProgressDialog(msg, isCanceledOnTouchOutside, true);
    }

    /**
     * @param msg                     提示信息
     * @param isCanceledOnTouchOutside 点击框体外以外是否可关闭框体
     * @param Cancelable              是否可手动取消等待框体
     */
    public Dialog createProgressDialog(String msg, boolean isCanceledOnTouchOutside, final boolean Cancelable) {
        Dialog dialog = null;
        if (mActivity != null) {
            if (mActivity.isFinishing()) {
                MLog.e("The current Activity no start_top or destroyed");
                return null;
            }
            dismissProgressDialog();
            if (mStyleVimtag) {
                if (dialogUtil == null) {
                    dialogUtil = new DialogUtil(mActivity);
                    dialogUtil.displayProgressDialog(msg);
                    dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    dialogUtil.getAlertDialog().setCancelable(Cancelable);
                    if (isCanceledOnTouchOutside || Cancelable) { // 点击空白区消失,或可手动取消
                        dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                mApp.mAgent.req_cancel(mCurrentRequestCtx);
                                if (mRequestId == 0 && mCurrentRequestCtx != null) {
                                    mRequestId = mCurrentRequestCtx.getId();
                                }
                                if (mRequestId != 0) {
                                    mCancelledReqList.add(mRequestId);
                                }
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    dialogUtil.displayProgressDialog(msg);
                }
                // In the vimtag style the returned object is the dialog that DialogUtil wraps.
                dialog = dialogUtil.getAlertDialog();
            } else {
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(mActivity, "", msg, true);
                    mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    mProgressDialog.setCancelable(Cancelable);
                    // 对话框被取消时，同时取消当前请求
                    if (isCanceledOnTouchOutside || Cancelable) {
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                mApp.mAgent.req_cancel(mCurrentRequestCtx);
                                if (mRequestId == 0 && mCurrentRequestCtx != null) {
                                    mRequestId = mCurrentRequestCtx.getId();
                                }
                                if (mRequestId != 0) {
                                    mCancelledReqList.add(mRequestId);
                                }
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.show();
                }
                dialog = mProgressDialog;
            }
        }
        return dialog;
    }

    /**
     * 移除等待对话框
     */
    public void dismissProgressDialog() {
        if (mActivity != null) {
            // Returns early while the activity is finishing, leaving both fields as they are.
            if (mActivity.isFinishing()) {
                MLog.e("The current Activity is destroyed");
                return;
            }
            // Only the field for the active style is cleared; the other field is never set in that
            // style.
            if (mStyleVimtag) {
                if (dialogUtil != null) {
                    dialogUtil.dismissDialog();
                }
                // Nulling the field makes the next display or dialog call create a new DialogUtil.
                dialogUtil = null;
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
        }
    }

    /**
     * 显示提示框 长时间
     *
     * @param msg
     * @param msgHeight
     */
    public void showLongToast(String msg, int msgHeight) {
        // The long overloads pass FLAG_MSG_LENGTH_LONG and the short ones FLAG_MSG_LENGTH_SHORT;
        // overloads without a height pass -1.
        showToastCustom(false, msg, FLAG_MSG_LENGTH_LONG, msgHeight);
    }

    /**
     * 显示提示框 长时间
     *
     * @param msg
     */
    public void showLongToast(String msg) {
        showToastCustom(false, msg, FLAG_MSG_LENGTH_LONG);
    }

    /**
     * 显示提示框 长时间
     *
     * @param bgType    颜色类型
     * @param msg
     * @param msgHeight
     */
    public void showLongToast(boolean bgType, String msg, int msgHeight) {
        showToastCustom(bgType, msg, FLAG_MSG_LENGTH_LONG, msgHeight);
    }

    /**
     * 显示提示框 长时间
     *
     * @param bgType 颜色类型
     * @param msg
     */
    public void showLongToast(boolean bgType, String msg) {
        showToastCustom(bgType, msg, FLAG_MSG_LENGTH_LONG);
    }


    /**
     * 显示提示框 短时间
     *
     * @param msg
     * @param msgHeight
     */
    public void showToast(String msg, int msgHeight) {
        showToastCustom(false, msg, FLAG_MSG_LENGTH_SHORT, msgHeight);
    }

    /**
     * 显示提示框 短时间
     *
     * @param msg
     */
    public void showToast(String msg) {
        showToastCustom(false, msg, FLAG_MSG_LENGTH_SHORT);
    }

    /**
     * 显示提示框 短时间
     *
     * @param isGoodMsg 是否为正确的消息
     * @param msg
     * @param msgHeight
     */
    public void showToast(boolean isGoodMsg, String msg, int msgHeight) {
        showToastCustom(isGoodMsg, msg, FLAG_MSG_LENGTH_SHORT, msgHeight);
    }

    /**
     * 显示提示框 短时间
     *
     * @param isGoodMsg 是否为正确的消息
     * @param msg
     */
    public void showToast(boolean isGoodMsg, String msg) {
        showToastCustom(isGoodMsg, msg, FLAG_MSG_LENGTH_SHORT);
    }

    /**
     * App自定义吐司框，可控制持续时间
     *
     * @param msg            提示的消息
     * @param durationFlag 消失的时间标志
     * @param msgHeight
     */
    public void showToastCustom(CharSequence msg, int durationFlag, int msgHeight) {
        showToastCustom(false, msg, durationFlag, msgHeight);
    }

    /**
     * App自定义吐司框，可控制持续时间
     *
     * @param msg            提示的消息
     * @param durationFlag 消失的时间标志
     */
    public void showToastCustom(CharSequence msg, int durationFlag) {
        showToastCustom(false, msg, durationFlag);
    }

    /**
     * App自定义吐司框，可控制持续时间
     *
     * @param isGoodMsg      是否为正确的消息
     * @param msg            提示的消息
     * @param durationFlag 消失的时间标志
     */
    public void showToastCustom(boolean isGoodMsg, CharSequence msg, int durationFlag) {
        // -1 means no explicit height; showToastCustom sets a height only for values of 0 or more.
        showToastCustom(isGoodMsg, msg, durationFlag, -1);
    }

    /**
     * App自定义吐司框，可控制持续时间
     *
     * @param isGoodMsg      是否为正确的消息
     * @param msg            提示的消息
     * @param durationFlag 消失的时间标志
     * @param msgHeight      提示消息框的高度
     */
    public void showToastCustom(boolean isGoodMsg, CharSequence msg, int durationFlag, int msgHeight) {
        if (mActivity != null) {
            if (mActivity.isFinishing()) {
                MLog.e("The current Activity no start_top or destroyed");
                return;
            }
            // Null becomes an empty string, so null and empty messages both return without showing
            // anything.
            if (TextUtils.isEmpty(msg == null ? "" : msg)) {
                return;
            }
            if (mStyleVimtag) {
                int duration;
                // For example, a durationFlag of 2, or any value other than 0 and 1, gives
                // LENGTH_LONG_MAX.
                if (durationFlag == 0) {
                    duration = LENGTH_SHORT;
                } else if (1 == durationFlag) {
                    duration = LENGTH_LONG;
                } else {
                    duration = LENGTH_LONG_MAX;
                }
                // Only one AppMsg is kept: the shared one is cancelled before the new one replaces
                // it.
                dismissToast();
                int color_type = MResource.getColorIdByNamecolor(mActivity, "alert_vt");
                // isGoodMsg swaps the alert_vt colour for the wizard_vt colour resource.
                if (isGoodMsg) {
                    color_type = MResource.getColorIdByNamecolor(mActivity, "wizard_vt");
                }
                appMsg = AppMsg.makeText(mActivity, msg, new AppMsg.Style(duration, color_type));
                if (msgHeight >= 0) {
                    appMsg.setMsgHeight(msgHeight);
                }
                appMsg.show();
            } else {
                // The stock style ignores durationFlag, isGoodMsg and msgHeight, always uses
                // Toast.LENGTH_LONG, and keeps no reference to the Toast.
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 消失吐司框事件
     */
    public void dismissToast() {
        if (mActivity != null) {
            if (mActivity.isFinishing()) {
                MLog.e("The current Activity no start_top or destroyed");
                return;
            }
            // Cancels only the static AppMsg, which may have been shown by another fragment.
            if (appMsg != null) {
                appMsg.cancel();
            }
            appMsg = null;
        }
    }

    /**
     * @param markId         标识 id
     * @param msgContent     提示信息
     * @param dialogListener 回调监听
     */
    public void createConfirmDialog(int markId, String msgContent, final OnConfirmDialogListener dialogListener) {
        if (mActivity != null) {
            // Fills the title and button labels from the mcs_prompt, mcs_ok and mcs_cancel string
            // resources.
            createConfirmDialog(markId, MResource.getStringValueByName(mActivity, "mcs_prompt"), msgContent,
                    MResource.getStringValueByName(mActivity, "mcs_ok"),
                    MResource.getStringValueByName(mActivity, "mcs_cancel"),
                    dialogListener);
        }
    }

    /**
     * @param markId         标识 id
     * @param title          提示标题
     * @param msgContent     提示信息
     * @param sureText       确定 按钮 显示的提示语
     * @param cancelText     取消 按钮 显示的提示语
     * @param dialogListener 回调监听
     */
    public void createConfirmDialog(
            final int markId, String title, final String msgContent,
            String sureText, String cancelText,
            OnConfirmDialogListener dialogListener) {
        if (mActivity != null) {
            // Passes mActivity as the context for the full overload.
            createConfirmDialog(mActivity, markId, title, msgContent, sureText, cancelText, dialogListener);
        }
    }

    /**
     * @param context        上下文
     * @param markId         标识 id
     * @param title          提示标题
     * @param msgContent     提示信息
     * @param sureText       确定 按钮 显示的提示语
     * @param cancelText     取消 按钮 显示的提示语
     * @param dialogListener 回调监听
     */
    public void createConfirmDialog(Context context, final int markId,
                                    String title, final String msgContent, String sureText, String cancelText,
                                    final OnConfirmDialogListener dialogListener) {
        if (mActivity != null) {
            if (mActivity.isFinishing()) {
                MLog.e("The current Activity no start_top or destroyed");
                return;
            }
            if (mStyleVimtag) {
                // The progress dialog shares dialogUtil, so it is dismissed before the field is
                // replaced.
                dismissProgressDialog();
                dialogUtil = new DialogUtil(context);
                // The first click listener reports negative(markId) and the second reports
                // positive(markId), so one listener object can tell several dialogs apart by
                // markId.
                dialogUtil.displayWarningDialog(title, msgContent, sureText, true, cancelText, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialogUtil.dismissDialog();
                        dialogListener.negative(markId);
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialogUtil.dismissDialog();
                        dialogListener.positive(markId);
                    }
                });
            } else {
                // The stock dialog can also be closed with back, and in that case neither callback
                // fires.
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(msgContent)
                        .setCancelable(true)
                        .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialogListener.positive(markId);
                            }
                        })
                        .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialogListener.negative(markId);
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * 提示框
     */
    public void createAlert(String title, final OnSingleDialogListener listener) {
        // Shows a single OK button, with title as the message text and mcs_prompt as the heading;
        // listener may be null.
        Context context = mActivity;
        if (context != null) {
            if (mActivity.isFinishing()) {
                MLog.e("The current Activity no start_top or destroyed");
                return;
            }
            if (mStyleVimtag) {
                dismissProgressDialog();
                dialogUtil = new DialogUtil(context);
                dialogUtil.displayMessgeDialog(MResource.getStringValueByName(mActivity, "mcs_prompt"), title, MResource.getStringValueByName(mActivity, "mcs_ok"), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialogUtil.dismissDialog();
                        if (listener != null) {
                            listener.dialogClick();
                        }
                    }
                });
            } else {
                // Here the OK label is given as a resource id, while the vimtag path passes the
                // resolved string.
                new AlertDialog.Builder(context)
                        .setTitle(MResource.getStringValueByName(mActivity, "mcs_prompt"))
                        .setMessage(title)
                        .setNegativeButton(MResource.getStringIdByName(context, "mcs_ok"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, final int i) {
                                        dialog.dismiss();
                                        if (listener != null) {
                                            listener.dialogClick();
                                        }
                                    }
                                })
                        .show();
            }
        }
    }

    /**
     * 自定义视图 确认框
     *
     * @param markId         标识 id
     * @param title          提示标题
     * @param msgContent     提示信息
     * @param customView     自定义视图
     * @param sureText       确定 按钮 显示的提示语
     * @param showCancelBtn  是否显示取消按钮
     * @param cancelText     取消 按钮 显示的提示语
     * @param dialogListener 回调监听
     */
    public Dialog createCustomViewDialog(
            final int markId, String title, final String msgContent,
            View customView,
            String sureText, boolean showCancelBtn, String cancelText,
            OnConfirmDialogListener dialogListener) {
        // Returns the shown dialog, or null when there is no activity or it is finishing.
        Dialog dialog = null;
        Context context = mActivity;
        if (context != null) {
            if (mActivity.isFinishing()) {
                MLog.e("The current Activity no start_top or destroyed");
                return dialog;
            }
            dismissProgressDialog();
            if (mStyleVimtag) {
                dialogUtil = new DialogUtil(context);
                dialogUtil.displayCustomViewDialog(title, msgContent, customView,
                        sureText, showCancelBtn, cancelText,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dialogUtil.dismissDialog();
                                dialogListener.negative(markId);
                            }
                        }, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dialogUtil.dismissDialog();
                                dialogListener.positive(markId);
                            }
                        });
                dialog = dialogUtil.getAlertDialog();
            } else {
                // The stock path shows the title and customView with two buttons; back cancels the
                // dialog without either callback.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title)
                        .setCancelable(true)
                        .setView(customView)
                        .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialogListener.positive(markId);
                            }
                        })
                        .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialogListener.negative(markId);
                            }
                        });
                AlertDialog alertDialog = builder.create();
                dialog = alertDialog;
                alertDialog.show();
            }
        }
        return dialog;
    }

    public Dialog createCustomListDialog(String title, final String msgContent,
                                         View customList) {
        // Returns null when there is no activity or it is finishing; the dialog has no buttons and
        // closes on back or on a touch outside.
        Dialog dialog = null;
        if (mActivity != null) {
            if (mActivity.isFinishing()) {
                MLog.e("The current Activity no start_top or destroyed");
                return dialog;
            }
            dismissProgressDialog();
            if (mStyleVimtag) {
                dialogUtil = new DialogUtil(mActivity);
                // The cancel flags are set on the wrapped dialog before displayCustomListDialog
                // fills it.
                dialogUtil.getAlertDialog().setCanceledOnTouchOutside(true);
                dialogUtil.getAlertDialog().setCancelable(true);
                dialogUtil.displayCustomListDialog(title, msgContent, customList);
                dialog = dialogUtil.getAlertDialog();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(title).setCancelable(true).setView(customList);
                AlertDialog alertDialog = builder.create();
                dialog = alertDialog;
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        }
        return dialog;
    }

    /**
     * Only the cancel listeners add to this list, and nothing in this class removes entries; the
     * same id can be added more than once.
     */
    public List<Long> mCancelledReqList; // 已经被取消请求的id队

    /**
     * Inner, non-static Handler, so it reads this fragment's pause flag, cancelled list and the
     * static request id; subclasses override handleMsg instead of handleMessage.
     */
    public class AgentHandler extends Handler {
        /**
         * {@inheritDoc} 自定义回调处理
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive while the fragment is paused are dropped, not deferred.
            if (mIsPause) {
                return;
            }
            for (Long mCancelledReq : mCancelledReqList) {
                // The Long is unboxed, so ids compare by value. Every message is dropped while
                // mRequestId is in the list: after id 7 is cancelled, all messages are ignored
                // until setCurrentRequest resets the id to 0 or setRequestId sets a new one.
                if (mCancelledReq == mRequestId) {
                    return;
                }
            }
            // Reached only when the fragment is resumed and the current id has not been cancelled.
            handleMsg(msg);
        }

        /**
         * 用来在子类中实现回调
         *
         * @param msg
         */
        public void handleMsg(Message msg) {
        }
    }


}
