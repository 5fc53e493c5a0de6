/*
 * Tests single screens under Robolectric: the quantity entry form and its validation, the grocery
 * list, the grocery view, the order details list, and KtaleCImageGetter's sizing of Html images.
 * Product screens are built straight from an intent carrying the extras from product, with no hub
 * in between. The image tests turn a blank PNG into a drawable through Html.fromHtml and check its
 * bounds under fixed screen qualifiers.
 */
package com.cysaro.k_taleclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import ktlphp.KtlphpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Quantity entry, the screens nothing opens, and Html images. */
@RunWith(RobolectricTestRunner.class)
public class KtaleScreensTest {

    private static Intent product(Class<? extends Activity> screen) {
        // Extras a product screen reads: Beans, number 0003, category 2, price 4,200 per kg, with
        // NEWMOD set true.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("NEWMOD", true)
                .putExtra("PRD_NUMBER", "0003").putExtra("PRD_NAME", "Beans").putExtra("PRD_DESC", "Dry beans")
                .putExtra("PRD_CATEGORY", "2").putExtra("PRD_PRICE", 4200.0).putExtra("PRD_MEASURE", "kg");
    }

    private static String field(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void quantityEntryReturnsTheProductWithAValidQuantity() {
        KtaleCGroceryEnterqtyActivity act = Robolectric.buildActivity(KtaleCGroceryEnterqtyActivity.class,
                product(KtaleCGroceryEnterqtyActivity.class)).setup().get();
        assertEquals("Beans", field(act, R.id.id_edtxtregprdname));
        // Zero, above 1000 and non-numeric quantities are each refused with a toast, and the
        // screen stays open.
        for (String bad : new String[] {"0", "1001", "two"}) {
            ((EditText) act.findViewById(R.id.id_edtxtregprdqty)).setText(bad);
            act.findViewById(R.id.id_btnregprdformsubmit).performClick();
            assertEquals("Validation\nInvalid quantity", ShadowToast.getTextOfLatestToast());
            assertFalse(act.isFinishing());
        }
        ((EditText) act.findViewById(R.id.id_edtxtregprdqty)).setText("1000");
        ((EditText) act.findViewById(R.id.id_edtxtregprdprice)).setText("4,200");
        act.findViewById(R.id.id_btnregprdformsubmit).performClick();
        assertEquals("Validation\nInvalid price", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        ((EditText) act.findViewById(R.id.id_edtxtregprdprice)).setText("4200");
        act.findViewById(R.id.id_btnregprdformsubmit).performClick();
        assertTrue(act.isFinishing());
        // On success the screen finishes with RESULT_OK and hands back the quantity, number and
        // price as extras.
        Intent result = shadowOf(act).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(1000, result.getIntExtra("PRD_QTY", 0));
        assertEquals("0003", result.getStringExtra("PRD_NUMBER"));
        assertEquals(4200.0, result.getDoubleExtra("PRD_PRICE", 0), 0.001);
    }

    @Test
    public void groceryListShowsTheServersProducts() throws Exception {
        // try-with-resources closes the server when the test ends.
        try (KtlphpServer server = KtalePhone.server()) {
            KtaleCGrocerylistActivity act = Robolectric.buildActivity(KtaleCGrocerylistActivity.class).setup().get();
            ListView list = KtaleTestData.laidOut(act.findViewById(R.id.id_grocerylistlistv));
            assertEquals(6, list.getCount());
            assertEquals("Rice", ((TextView) list.getChildAt(4).findViewById(R.id.id_customlistviewtextviewname)).getText().toString());
            act.onBackPressed();                               // opened again, it still reaches the server
            act = Robolectric.buildActivity(KtaleCGrocerylistActivity.class).setup().get();
            assertEquals(6, ((ListView) act.findViewById(R.id.id_grocerylistlistv)).getCount());
        }
    }

    @Test
    public void groceryViewShowsItsProduct() {
        KtaleGroceryViewActivity act = Robolectric.buildActivity(KtaleGroceryViewActivity.class,
                product(KtaleGroceryViewActivity.class)).setup().get();
        assertEquals("Beans", field(act, R.id.id_edtxtregprdname));
        assertEquals("kg", field(act, R.id.id_edtxtregprdmeasure));
        assertEquals("0003", field(act, R.id.id_edtxtregprdnumber));
    }

    @Test
    public void orderDetailsShowsItsOwnList() {
        // Built with no intent and no server; its list holds eight rows, with Total at position 6.
        KtaleCCurrentOrderDetailsActivity act = Robolectric.buildActivity(KtaleCCurrentOrderDetailsActivity.class).setup().get();
        ListView list = act.findViewById(R.id.id_curorderlistv);
        assertEquals(8, list.getCount());
        assertTrue(list.getAdapter().getItem(6).toString().startsWith("Total"));
    }

    private static Drawable image(String html, KtaleCImageGetter getter) {
        // fromHtml builds an ImageSpan for each img tag through the getter; the first span's
        // source is then passed to the getter again to get a drawable whose bounds can be read.
        Spanned s = (Spanned) Html.fromHtml(html, getter, null);
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        return getter.getDrawable(spans[0].getSource());
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap of the given size, compressed to PNG bytes for the getter to
        // decode.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void htmlImagesComeFromTheirByteArraysSizedToTheScreen() {
        KtaleCImageGetter getter = new KtaleCImageGetter();
        getter.cm_resources = RuntimeEnvironment.getApplication().getResources();
        // Only tmp_imgbyts2 is set, so udximg2 gets a drawable and udximg3 gets null.
        getter.tmp_imgbyts2 = png(48, 24);
        Drawable d = image("<p><img src=\"udximg2.png\"></p>", getter);
        assertEquals(96, d.getBounds().width());             // 480 / 240 = 2
        // The height scales by the same factor: 24 × 2 = 48.
        assertEquals(48, d.getBounds().height());
        assertNull(image("<img src=\"udximg3.png\">", getter));
        // A source that is not an udximg name also gives null.
        assertNull(image("<img src=\"other.png\">", getter));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-mdpi")
    public void htmlImagesAreHalvedOnSevenInchTablets() {
        KtaleCImageGetter getter = new KtaleCImageGetter();
        getter.cm_resources = RuntimeEnvironment.getApplication().getResources();
        getter.tmp_imgbyts0 = png(48, 24);
        // On the 600dp-wide tablet half the width, 300, is used, so 48 × 300 / 240 = 60.
        assertEquals(48 * 300 / 240, image("<img src=\"udximg0.png\">", getter).getBounds().width());
    }
}
