package com.lorvenor.beidou_android.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.event.BusProvider;
import com.lorvenor.beidou_android.utils.ToastUtils;
import com.lorvenor.beidou_android.view.LoadingDialog2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the app's screens: the bus registration a screen asks for, the loading dialog, and the
 * Retrofit callback that hands a reply's body to the screen.
 */
public class BaseActivity extends AppCompatActivity {

    private LoadingDialog2 loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useEventBus()) BusProvider.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        if (useEventBus()) BusProvider.getBus().unregister(this);
        if (loadingView != null) loadingView.dismissDialog();
        super.onDestroy();
    }

    /** Screens with @Subscribe methods return true. */
    protected boolean useEventBus() {
        return false;
    }

    public LoadingDialog2 getLoadingView() {
        if (loadingView == null) loadingView = new LoadingDialog2(this);
        return loadingView;
    }

    public void showLoading() {
        runOnUiThread(() -> getLoadingView().showDialog());
    }

    public void dismissLoading() {
        runOnUiThread(() -> getLoadingView().dismissDialog());
    }

    /**
     * A reply with a body goes to onSuccess; an HTTP error, an empty body or a failed call dismisses
     * the loading view and shows a toast.
     */
    public <T> Callback<T> mCallback(Function1<? super T, Unit> onSuccess) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    onSuccess.invoke(response.body());
                } else {
                    fail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                fail();
            }

            private void fail() {
                if (isFinishing()) return;
                getLoadingView().dismissDialog();
                ToastUtils.INSTANCE.showSingleToast(R.string.tip_network_error);
            }
        };
    }
}
