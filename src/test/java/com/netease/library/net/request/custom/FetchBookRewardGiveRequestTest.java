package com.netease.library.net.request.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseException;
import com.netease.library.net.model.RewardResult;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ResponseError;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's typed reward request: its body goes encrypted with a key made for it; a reward the server
 * refuses (status 461, the reason in resCode/resDesc) reaches the caller as a BaseException carrying the
 * server's reason, which the reward screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchBookRewardGiveRequestTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void refusedRewardEndsAsBaseExceptionWithTheServersReason() {
        RewardResult[] given = {null};
        ResponseError[] error = {null};
        new FetchBookRewardGiveRequest<RewardResult>().giveBookReward("epub01", 500)
                .setConverter(new BaseConverter<ResponseEntity, RewardResult>() {
                    @Override
                    public RewardResult convert(ResponseEntity entity) {
                        return new RewardResult(entity.getData());
                    }
                })
                .execute(new BaseCallBack<RewardResult>() {
                    @Override
                    public void onSuccess(RewardResult r) {
                        given[0] = r;
                    }

                    @Override
                    public void onError(ResponseError e) {
                        error[0] = e;
                    }
                });
        assertTrue(server.requests().toString(), Screen.waitFor(() -> error[0] != null || given[0] != null));

        // the stand-in read 500 from the decrypted body against the balance 0
        assertNull(given[0]);
        assertTrue(String.valueOf(error[0].throwable), error[0].throwable instanceof BaseException);
        assertEquals("余额不足：打赏500阅点，余额0阅点", error[0].throwable.getMessage());
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /book/present/give.json\\?key=\\w{16} -> 461")));
    }
}
