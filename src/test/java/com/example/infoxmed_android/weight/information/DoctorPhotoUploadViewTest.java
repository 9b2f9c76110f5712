/*
 * Tests DoctorPhotoUploadView placed as the whole content of a Robolectric activity, built from an
 * IdentityGetInfoBean.DataBean that Gson parses from JSON, plus a see-state flag. embed records
 * every seven-value listener call into calls as strings. pick drives the photo selector library:
 * it clicks a slot, then answers the selector's result callback directly. photo supplies the
 * picked file, and glideModel reads back what Glide was asked to load into a slot. Uploads are
 * checked by downloading the reported URL and comparing its bytes with the picked ones.
 */
package com.example.infoxmed_android.weight.information;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.TestSupport;
import com.google.gson.Gson;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.yf.module_data.my.user.IdentityGetInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoctorPhotoUploadViewTest {
    /**
     * Every saved image URL is built on this base, so each expected value is IMG plus a known
     * suffix.
     */
    private static final String IMG = System.getProperty("infoxmed.imgurl");
    /**
     * Gson reads this JSON leniently, so single quotes and unquoted names are accepted;
     * String.format fills %s with the title. The five image fields end in a to e, in the same
     * order as SLOTS.
     */
    private static final String SAVED = "{idCardNumber:'110101',certificationNumber:'P20',idCardImg:'" + IMG
            + "a',idCardBackImg:'" + IMG + "b',certificationImg:'" + IMG + "c',titleImg:'" + IMG + "d',licenseImg:'"
            + IMG + "e',title:'%s'}";
    /**
     * Slot i pairs with the i-th letter of "abcde". For example, iv_practicing_certificate is
     * index 2 and pairs with certificationImg, IMG + "c".
     */
    private static final int[] SLOTS = {R.id.iv_identity_front, R.id.iv_identity_back,
            R.id.iv_practicing_certificate, R.id.iv_title_certificate, R.id.iv_medical_qualification};
    /**
     * List.of throws on null, so the two number values must be non-null whenever the listener
     * fires. The five image values go through "" +, so a missing image shows as "null".
     */
    private final List<List<String>> calls = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The listener is set only after the constructor returns, so calls records what happens from
     * then on, including attaching the view to the activity through setContentView.
     */
    private DoctorPhotoUploadView embed(String json, int seeState) {
        DoctorPhotoUploadView view = new DoctorPhotoUploadView(activity,
                new Gson().fromJson(json, IdentityGetInfoBean.DataBean.class), seeState);
        view.setListener((a, b, c, d, e, f, g) -> calls.add(List.of(a, b, "" + c, "" + d, "" + e, "" + f, "" + g)));
        activity.setContentView(view);
        return view;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a slot and answers through the callback the view gave the library. */
    private void pick(View view, int slot, LocalMedia... media) throws Exception {
        // DoubleUtils keeps the last click time in a static field, which survives from one pick to
        // the next, even across tests. Resetting it before every click keeps back-to-back picks,
        // as in the two-slot test, from being dropped.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000L); // the library drops a click within 600 ms of the last one
        view.findViewById(slot).performClick();
        // The result listener comes from the selector's shared config, so it is the one registered
        // by the click just made. An empty media array gives an empty list, the case
        // emptyPickSaysSelectionFailed relies on.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(media)));
    }

    /**
     * Only the real path is set. Each call writes a new temp file named card, digits, .jpeg, which
     * is the tail the upload URL pattern expects.
     */
    private LocalMedia photo(byte[] bytes) throws Exception {
        File file = File.createTempFile("card", ".jpeg");
        Files.write(file.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        return media;
    }

    /**
     * Glide keeps its request as the view's tag, so a fresh DrawableImageViewTarget on the same
     * view reads that request back. Its private model field holds what was passed to load, here a
     * URL string.
     */
    private static Object glideModel(View view, int slot) throws Exception {
        Object request = new DrawableImageViewTarget(view.findViewById(slot)).getRequest();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void savedNumbersAndImagesShowWithoutReportingToTheListener() throws Exception {
        DoctorPhotoUploadView view = embed(String.format(SAVED, "主治医师"), 0);
        assertEquals("110101", text(view, R.id.et_identification_number));
        assertEquals("P20", text(view, R.id.et_physician_code));
        for (int i = 0; i < SLOTS.length; i++) {
            // For example, i = 3 expects IMG + "d", the titleImg value, in iv_title_certificate.
            assertEquals(IMG + "abcde".charAt(i), glideModel(view, SLOTS[i]));
        }
        assertTrue(calls.isEmpty());
    }

    @Test
    public void readOnlyLocksInputsAndRequiresTitleFileForSeniorTitlesOnly() {
        // Each title gets a fresh view with see state 1. Only 主治医师 counts as not senior: it hides
        // tv_bitian and adds the (非必填) note, while the two senior titles show tv_bitian and no
        // note.
        for (String title : new String[] {"主任医师", "副主任医师", "主治医师"}) {
            DoctorPhotoUploadView view = embed(String.format(SAVED, title), 1);
            boolean senior = !title.equals("主治医师");
            assertFalse(view.findViewById(R.id.et_identification_number).isFocusable());
            assertFalse(view.findViewById(R.id.et_physician_code).isFocusable());
            // Only the front ID slot is checked for a missing click listener.
            assertFalse(view.findViewById(R.id.iv_identity_front).hasOnClickListeners());
            assertEquals(senior ? View.VISIBLE : View.GONE, view.findViewById(R.id.tv_bitian).getVisibility());
            assertEquals(senior ? "上传职称证明文件：" : "上传职称证明文件（非必填）：", text(view, R.id.tv_title_file));
        }
    }

    @Test
    public void editingEitherNumberSendsAllSevenValues() {
        DoctorPhotoUploadView view = embed(String.format(SAVED, ""), 0);
        ((TextView) view.findViewById(R.id.et_physician_code)).setText("P21");
        ((TextView) view.findViewById(R.id.et_identification_number)).setText("X1");
        // Index 0 is the ID number, 1 the physician code, 2 to 6 the five images. The first call
        // comes from the physician code edit and still carries the saved ID number; the second
        // carries both edits, and the images stay as saved.
        assertEquals(List.of("110101", "P21", IMG + "a", IMG + "b", IMG + "c", IMG + "d", IMG + "e"), calls.get(0));
        assertEquals(List.of("X1", "P21", IMG + "a", IMG + "b", IMG + "c", IMG + "d", IMG + "e"), calls.get(1));
    }

    @Test
    public void pickedPhotoIsUploadedAndItsUrlReachesTheSlotAndListener() throws Exception {
        // "{}" gives a bean with nothing saved, so every image value starts as null.
        DoctorPhotoUploadView view = embed("{}", 0);
        pick(view, R.id.iv_identity_back, photo(new byte[] {1, 2, 3}));
        // The upload finishes asynchronously, so the URL is read only after the first listener
        // call is recorded.
        TestSupport.waitFor(() -> !calls.isEmpty());
        String url = calls.get(0).get(3);
        // The expected URL is IMG, certificationImg/, digits, -android-, then the temp file name.
        // The URL is also the assertion message, so a mismatch prints it.
        assertTrue(url, url.matches(IMG + "certificationImg/\\d+-android-card\\d+\\.jpeg"));
        // Index 2 is the front ID slot, which stays null because only the back was picked.
        assertEquals("null", calls.get(0).get(2));
        assertEquals(url, glideModel(view, R.id.iv_identity_back));
        // Downloading the reported URL must return the picked bytes, proving the file was stored
        // under that URL.
        assertArrayEquals(new byte[] {1, 2, 3}, new URL(url).openStream().readAllBytes());
    }

    @Test
    public void aSecondPickDuringTheFirstUploadLeavesEachPhotoInItsOwnSlot() throws Exception {
        DoctorPhotoUploadView view = embed("{}", 0);
        pick(view, R.id.iv_identity_back, photo(new byte[] {1}));
        pick(view, R.id.iv_identity_front, photo(new byte[] {2}));
        // The second pick starts before the first upload has been waited for. After two calls, the
        // front bytes {2} must be at index 2 and the back bytes {1} at index 3, so neither upload
        // lands in the other's slot.
        TestSupport.waitFor(() -> calls.size() == 2);
        assertArrayEquals(new byte[] {2}, new URL(calls.get(1).get(2)).openStream().readAllBytes());
        assertArrayEquals(new byte[] {1}, new URL(calls.get(1).get(3)).openStream().readAllBytes());
    }

    @Test
    public void emptyPickSaysSelectionFailed() throws Exception {
        // No media is passed, so the result list is empty and the view answers with the 选择失败
        // toast.
        pick(embed("{}", 0), R.id.iv_identity_back);
        assertEquals("选择失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenRefusedShowsTheServerMessageAndUploadsNothing() throws Exception {
        // With standin.bucket set to other, the test expects the token step to be refused with
        // 存储空间不存在 and no listener call. The finally block clears the property so later tests run
        // without it.
        System.setProperty("standin.bucket", "other");
        try {
            // An empty photo is enough because nothing should be uploaded.
            pick(embed("{}", 0), R.id.iv_identity_back, photo(new byte[0]));
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("存储空间不存在", TestSupport.toastText());
            assertTrue(calls.isEmpty());
        } finally {
            System.clearProperty("standin.bucket");
        }
    }
}
