/*
 * Robolectric tests for TestModule's file picking, with the module created through WXSDKEngine as
 * the SDK would create it. setUp builds a plain activity, writes picked.txt into its files folder
 * and starts one pick whose callback collects answers. Tests then either inspect the picker intent
 * or feed onActivityResult a result as the picker would return it. A successful pick must answer
 * exactly once, with the path of a copy of the picked bytes in the external cache folder.
 */
package com.ralledor.filemodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taobao.weex.WXSDKEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {

    /**
     * getBytes uses the platform charset, but every check compares raw bytes, so the encoding of
     * the Chinese text never matters.
     */
    private final byte[] bytes = "报修单 #42".getBytes();
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;
    private TestModule module;
    private File picked;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = (TestModule) WXSDKEngine.createModule("TestModule", activity);
        picked = new File(activity.getFilesDir(), "picked.txt");
        Files.write(picked.toPath(), bytes);
        // Starts a pick in every test, so the module already holds answers::add as its callback
        // before any onActivityResult call delivers a result.
        module.chooseFile(new JSONObject(), answers::add);
    }

    /** The one answer is a file in the external cache with the picked bytes. */
    private File assertCopied() throws Exception {
        // If answers is empty, get(0) throws before the size check runs, so the test still fails.
        File copy = new File((String) answers.get(0));
        assertEquals(1, answers.size());
        assertEquals(activity.getExternalCacheDir(), copy.getParentFile());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        return copy;
    }

    @Test
    public void chooseFileClearsCacheAndOpensPicker() throws Exception {
        File old = new File(activity.getExternalCacheDir(), "old.txt");
        assertTrue(old.createNewFile());
        // This is the second chooseFile call. The one in setUp ran before old.txt existed, so only
        // this call can show that a pick clears the external cache.
        module.chooseFile(new JSONObject(), answers::add);
        assertFalse(old.exists());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The same request code 10002 is what the other tests pass to onActivityResult.
        assertEquals(10002, started.requestCode);
        // Action and type are joined into one string, so a mismatch shows both values at once.
        assertEquals(Intent.ACTION_GET_CONTENT + " */*", started.intent.getAction() + " " + started.intent.getType());
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE));
    }

    @Test
    public void pickedFileUriIsCopiedUnderItsName() throws Exception {
        // For a file URI, the copy must keep the picked file's own name, picked.txt.
        module.onActivityResult(10002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("picked.txt", assertCopied().getName());
    }

    @Test
    public void pickedContentUriIsCopied() throws Exception {
        Uri uri = Uri.parse("content://docs/document/1");
        // Robolectric's content resolver serves the registered stream for this URI. Only the
        // copy's folder and bytes are checked here, not its name.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        module.onActivityResult(10002, Activity.RESULT_OK, new Intent().setData(uri));
        assertCopied();
    }

    @Test
    public void cancelledPickCallsNothingBack() {
        // A cancelled pick arrives with null data and must not invoke the callback at all.
        module.onActivityResult(10002, Activity.RESULT_CANCELED, null);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void getFileSizeGivesSize() {
        // For picked.txt, the expected size is bytes.length.
        assertEquals(bytes.length, FileUtils.getFileSize(picked));
    }
}
