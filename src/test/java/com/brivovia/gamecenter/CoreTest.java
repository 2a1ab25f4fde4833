/*
 * Checks core utilities under Robolectric. A response body gzipped and then m9-encoded must read
 * back unchanged, and the native keys must load. A delayed UI task must wait out its delay and
 * then run on the main looper. The message pump must deliver only to registered callbacks,
 * including from another thread. The error reporter must write a crash log, and string resources
 * must resolve. Each test calls the application singleton's pump or reporter, or the static
 * utilities, directly.
 */
package com.brivovia.gamecenter;

import android.os.Looper;

import com.brivovia.community.R;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.message.MessagePump;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.ErrorReporter;
import com.brivovia.gamecenter.util.GetNetworkKey;
import com.brivovia.gamecenter.util.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Core utilities the app rests on: the m9 body codec, keys, tasks, messages, crash logs, resources. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void m9BodyIsReadBackAfterGzipAndEncode() throws Exception {
        // The name is written with non-ASCII escapes, so the round trip must keep multi-byte UTF-8
        // intact, not only ASCII.
        String json = "{\"status\":200,\"name\":\"\u0644\u0639\u0628\u0629\"}";
        // Gzip is applied first and m9 second, so the reader has to undo them in the reverse
        // order.
        byte[] body = BusinessUtil.m9Encode(NetService.gzipByteArray(json.getBytes(StandardCharsets.UTF_8)));
        assertEquals(json, NetService.readGzippedAndM9DecodeInputStreamAsString(new ByteArrayInputStream(body)));
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        // ISO-8859-1 maps each byte to one char, so these strings compare bytes one to one; the
        // encoded slice from offset 8 with the plain length must differ from the plain bytes.
        assertNotEquals(new String(plain, StandardCharsets.ISO_8859_1),
                new String(BusinessUtil.m9Encode(plain), 8, plain.length, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void nativeKeysAreLoaded() {
        // The AES key must be exactly 16 characters, while the sign key only has to be non-empty.
        assertEquals(16, GetNetworkKey.getServerAESKey().length());
        assertFalse(GetNetworkKey.getServerMD5SignKey().isEmpty());
    }

    @Test
    public void delayedUiTaskRunsOnMainLooperAfterItsDelay() {
        final List<Thread> ran = new ArrayList<>();
        TaskExecutor.scheduleTaskOnUiThread(500, () -> ran.add(Thread.currentThread()));
        // Idling runs only what is due now; the 500 ms task is still pending, so the list must
        // stay empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.isEmpty());
        // The 3000 ms bound is well past the 500 ms delay, so the task has had time to become due.
        AppDriver.waitFor(3000, () -> !ran.isEmpty());
        // The task must run on the main looper's thread, not on the thread that scheduled it.
        assertEquals(Looper.getMainLooper().getThread(), ran.get(0));
    }

    @Test
    public void messagesReachOnlyRegisteredCallbacks() {
        MessagePump pump = BrivoViaApplication.getInstance().getMessagePump();
        final List<String> got = new ArrayList<>();
        MessageCallback exit = message -> got.add("exit:" + message.data);
        MessageCallback gift = message -> got.add("gift:" + message.data);
        pump.register(Message.Type.EXIT, exit);
        pump.register(Message.Type.GIFT_STATE_CHANGE, gift);
        // Registering and then unregistering leaves GIFT_STATE_CHANGE with no callback, so the "b"
        // broadcast must reach nobody.
        pump.unregister(Message.Type.GIFT_STATE_CHANGE, gift);
        pump.broadcastMessage(Message.Type.EXIT, "a");
        pump.broadcastMessage(Message.Type.GIFT_STATE_CHANGE, "b");
        // This broadcast comes from a new thread with an extra argument of 2, and it must still
        // arrive, giving exactly "exit:a" then "exit:c".
        new Thread(() -> pump.broadcastMessage(Message.Type.EXIT, "c", 2)).start();
        AppDriver.waitFor(3000, () -> got.size() >= 2);
        // Unregistering keeps later EXIT broadcasts from adding to this test's list.
        pump.unregister(Message.Type.EXIT, exit);
        assertEquals(List.of("exit:a", "exit:c"), got);
    }

    @Test
    public void uncaughtExceptionIsWrittenToCrashLog() {
        ErrorReporter reporter = BrivoViaApplication.getInstance().getErrorReporter();
        File dir = BusinessUtil.getCrashLogDir(RuntimeEnvironment.getApplication());
        Thread.setDefaultUncaughtExceptionHandler(reporter);
        // The handler is called directly, so the test thread is not actually killed.
        reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        File[] logs = dir.listFiles();
        // Exactly one file is expected, so the crash directory must hold no earlier log.
        assertEquals(1, logs.length);
        assertTrue(com.brivovia.gamecenter.util.FileUtil.readTextFile(logs[0].getPath()).contains("boom in test"));
    }

    @Test
    public void resourcesResolveThroughCommittedIds() {
        assertEquals("BrivoVia", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertTrue(RuntimeEnvironment.getApplication().getString(R.string.api_host).startsWith("http://"));
    }
}
