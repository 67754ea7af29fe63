/*
 * Tests IAnnotateUtils on a Robolectric application context. Payments go through onPaymentSuccess,
 * which updates the stored "user" object and the "SubscriptionExpiredTime" preference, and
 * getCurrentUser reads that state back. Other tests cover moving the older account record to
 * "user", copying tool style slots into the active preference keys, checking file names and unique
 * copy paths, and taking the prefix of an email.
 */
package com.rendavan.iannotate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import com.rendavan.iannotate.dto.PaymentResponse;
import com.rendavan.iannotate.model.FileRecord;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.model.UserAccess;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IAnnotateUtilsTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a payment result in which the record's name is the tier, enabled is the active flag
     * and timestamp is the expiry time in milliseconds, then applies it.
     */
    private void pay(String tier, boolean active, long expiresAt) {
        PaymentResponse response = new PaymentResponse(null);
        response.paymentInfo = new FileRecord();
        response.paymentInfo.name = tier;
        response.paymentInfo.enabled = active;
        response.paymentInfo.timestamp = expiresAt;
        IAnnotateUtils.onPaymentSuccess(response, ctx);
    }

    /** An expired plan is kept for three days from the first time expiry is seen, then drops to free. */
    @Test
    public void expiredPlanHasThreeDaysOfGraceThenFallsToFree() {
        // A blank User is stored first, so that the payment has an account to update.
        IAnnotateUtils.storeObject(ctx, "user", new User());
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        pay(User.TIER_PRO, true, System.currentTimeMillis() + 30 * DAY);
        assertTrue(IAnnotateUtils.getCurrentUser(ctx).isInProPlan());
        // The fallback passed is 0, so reading -1 shows that a value was actually written to mean
        // that no expiry has been seen.
        assertEquals(-1L, prefs.getLongOrDefault("SubscriptionExpiredTime", 0));

        // An expiry of 1000 ms after the epoch is long past; the first time this is seen, the
        // current time is stored (so it is greater than 1000) and the plan stays pro.
        pay(User.TIER_PRO, true, 1000L);
        long seen = prefs.getLongOrDefault("SubscriptionExpiredTime", -1);
        assertTrue(seen > 1000L);
        assertTrue(IAnnotateUtils.getCurrentUser(ctx).isInProPlan());
        // Moving the stored sighting two days back leaves it inside the grace period: another
        // past-expiry payment keeps both the stamp and the pro plan.
        prefs.putLong("SubscriptionExpiredTime", seen - 2 * DAY);
        pay(User.TIER_PRO, true, 1000L);
        assertEquals(seen - 2 * DAY, prefs.getLongOrDefault("SubscriptionExpiredTime", -1));
        assertTrue(IAnnotateUtils.getCurrentUser(ctx).isInProPlan());

        // Three days and one hour back is past the grace period, so the user is set to the free
        // tier and made inactive.
        prefs.putLong("SubscriptionExpiredTime", seen - 3 * DAY - 60 * 60 * 1000);
        pay(User.TIER_PRO, true, 1000L);
        User user = IAnnotateUtils.getCurrentUser(ctx);
        assertTrue(user.isInFreePlan());
        assertFalse(user.isActive());
        assertEquals(User.TIER_FREE, user.getTier());
    }

    /** The older "user_access" record becomes the stored user (on the free plan) and signs requests. */
    @Test
    public void olderAccountRecordIsMovedToUserOnTheFreePlan() {
        // With nothing stored, there is no current user and the auth header is the empty string.
        assertNull(IAnnotateUtils.getCurrentUser(ctx));
        assertEquals("", IAnnotateUtils.getAuthHeader(ctx));
        // UserAccess.CREATOR reads an int and three strings; the last two are the email and token,
        // as the header check below shows. The position is reset to 0 before the read.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(7);
        parcel.writeString("Ann");
        parcel.writeString("ann@example.com");
        parcel.writeString("t0k");
        parcel.setDataPosition(0);
        IAnnotateUtils.storeObject(ctx, "user_access", UserAccess.CREATOR.createFromParcel(parcel));

        // Reading the current user moves the record: "user_access" is deleted and "user" then
        // holds the same email.
        User user = IAnnotateUtils.getCurrentUser(ctx);
        assertTrue(user.isInFreePlan());
        assertNull(IAnnotateUtils.loadObject(ctx, "user_access"));
        assertEquals("ann@example.com", ((User) IAnnotateUtils.loadObject(ctx, "user")).getEmail());
        assertEquals("Token token=\"t0k\", email=\"ann@example.com\"", IAnnotateUtils.getAuthHeader(ctx));
    }

    /** Choosing a tool's style slot copies that slot into the active keys; unset slots give the defaults. */
    @Test
    public void toolSlotIsCopiedToTheActiveStyle() {
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        // Slot 4 has never been written, so the ink keys get the default thickness 12 and alpha
        // 255.
        IAnnotateUtils.saveToolSettings(ctx, 103, 4);
        assertEquals(12, prefs.getInt("ink thickness"));
        assertEquals(255, prefs.getInt("ink color alpha"));
        // Slot-2 circle values, once written, are copied into the shared "shape" keys when tool
        // 112 selects slot 2.
        prefs.putInt("circle thickness2", 9);
        prefs.putInt("circle alpha2", 80);
        IAnnotateUtils.saveToolSettings(ctx, 112, 2);
        assertEquals(9, prefs.getInt("shape thickness"));
        assertEquals(80, prefs.getInt("shape_color_alpha"));
        // Tool 105 with slot 2 adds no new keys to the file, as the entry counts before and after
        // show.
        int stored = ctx.getSharedPreferences("Imp_pos_preference", Context.MODE_PRIVATE).getAll().size();
        IAnnotateUtils.saveToolSettings(ctx, 105, 2);
        assertEquals(stored, ctx.getSharedPreferences("Imp_pos_preference", Context.MODE_PRIVATE).getAll().size());
    }

    /** Names with path characters are refused; a copy gets the first free "(N)" before the extension. */
    @Test
    public void fileNamesAndCopies() throws Exception {
        assertTrue(IAnnotateUtils.isValidFileName("Notes 2024.v1"));
        // Passing the input as the assertion message names the value that failed.
        for (String bad : new String[] {null, "", "a/b", "a\\b", "c:d", "why?", "x*", "\"q\"", "<a>", "a|b"})
            assertFalse(bad, IAnnotateUtils.isValidFileName(bad));

        // The extension is removed even in upper case (.DOCX), but "photo.png" keeps its ".png".
        assertEquals("Report", IAnnotateUtils.stripDocumentExtension("Report.DOCX"));
        assertEquals("photo.png", IAnnotateUtils.stripDocumentExtension("photo.png"));

        File dir = ctx.getFilesDir();
        String path = new File(dir, "doc.pdf").getPath();
        // When no file exists at the path, that same path is returned.
        assertEquals(path, IAnnotateUtils.getUniqueCopyPath(path));
        assertTrue(new File(path).createNewFile());
        // Once doc.pdf exists, "(1)" goes before ".pdf"; once that exists too, the next free
        // number, 2, is used.
        assertEquals(new File(dir, "doc(1).pdf").getPath(), IAnnotateUtils.getUniqueCopyPath(path));
        assertTrue(new File(dir, "doc(1).pdf").createNewFile());
        assertEquals(new File(dir, "doc(2).pdf").getPath(), IAnnotateUtils.getUniqueCopyPath(path));
    }

    /** A comment author other than the user is shown by the part of the email before the at-sign. */
    @Test
    public void emailPrefixDropsTheAtSign() {
        // Everything before the at-sign is kept.
        assertEquals("bob", IAnnotateUtils.getEmailPrefix("bob@example.com"));
    }
}
