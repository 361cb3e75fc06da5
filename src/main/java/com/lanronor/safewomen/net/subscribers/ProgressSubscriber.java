/*
 * RxJava subscriber that wraps a request. onStart shows a cancellable progress dialog when the
 * context is a running Activity, and onNext hands each item to the SubscriberOnNextListener.
 * onCompleted or onError dismisses the dialog, and onError also toasts the failure. Cancelling the
 * dialog unsubscribes, which stops the request without either end callback being called.
 */
package com.lanronor.safewomen.net.subscribers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lanronor.safewomen.net.ApiException;
import com.lanronor.safewomen.net.progress.ProgressCancelListener;
import com.lanronor.safewomen.utils.ToastUtils;

import rx.Subscriber;

/**
 * Shows a progress dialog while a request runs (when started from an Activity), hands the result to
 * the listener and toasts a failure. Cancelling the dialog cancels the request.
 */
public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {

    private SubscriberOnNextListener mSubscriberOnNextListener;
    private Context context;
    private ProgressDialog progressDialog;

    public ProgressSubscriber(SubscriberOnNextListener mSubscriberOnNextListener, Context context) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
    }

    private void showProgressDialog() {
        // A finishing Activity or a plain Context gets no dialog, but the request still runs and
        // its results still arrive.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onCancelProgress();
                }
            });
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared so that a second end callback finds nothing to dismiss.
            progressDialog = null;
        }
    }

    //订阅开始时显示进度框
    @Override
    public void onStart() {
        // RxJava calls onStart on the thread that subscribes, so subscribe on the main thread for
        // the dialog to appear.
        showProgressDialog();
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        // A server refusal shows the server's own msg; any other error, such as a network or
        // parsing failure, shows the fixed network message.
        if (e instanceof ApiException) {
            ToastUtils.show(context, e.getMessage(), Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(T t) {
        // With a null listener the item is simply discarded.
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onNext(t);
        }
    }

    //取消进度框时取消请求
    @Override
    public void onCancelProgress() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }
}
