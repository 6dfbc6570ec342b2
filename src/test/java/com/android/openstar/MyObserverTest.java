/*
 * Drives MyObserver through three outcomes against the test server that AppTestCase provides: a
 * request that succeeds, one the server answers with a refusal, and one that cannot connect at
 * all. subscribe records which callback fired in mResult, and each assertion reads the outcome of
 * the request just before it.
 */
package com.android.openstar;

import static org.junit.Assert.assertEquals;

import com.android.openstar.config.Constants;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;

import org.junit.Test;

import io.reactivex.Observable;

/**
 * MyObserver 的三条路：成功、服务器拒绝（显示其消息）、网络失败
 */
public class MyObserverTest extends AppTestCase {

    /**
     * Set to null before each request; holds "success" after onSuccess, otherwise the message
     * handed to onError.
     */
    private String mResult;

    /**
     * The assertions read mResult right after this returns, so they depend on the observable
     * delivering its result before subscribe returns.
     */
    private void subscribe(Observable<ServiceResult> observable) {
        mResult = null;
        observable.subscribe(new MyObserver<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                mResult = "success";
            }

            @Override
            public void onError(String message) {
                // Calling super first keeps MyObserver's own error handling, and the override only
                // adds the recording of the message.
                super.onError(message);
                mResult = message;
            }
        });
    }

    @Test
    public void routesResultsByCodeAndFailures() {
        subscribe(ServiceClient.getService().getCertifiedCode("13900000001", "register"));
        assertEquals("success", mResult);

        subscribe(ServiceClient.getService().resetPwd("13900000001", "secret2", "000000"));
        assertEquals("该手机号未注册", mResult);

        // Point the client at a loopback port where no server is expected to listen, so the
        // request fails to connect. The finally block restores the test server even if subscribe
        // throws, so later requests reach the real test server again.
        System.setProperty(Constants.KEY_SERVER, "http://127.0.0.1:1");
        try {
            subscribe(ServiceClient.getService().getCertifiedCode("13900000001", "register"));
        } finally {
            System.setProperty(Constants.KEY_SERVER, server.url());
        }
        assertEquals("网络连接失败，请检查网络", mResult);
    }
}
