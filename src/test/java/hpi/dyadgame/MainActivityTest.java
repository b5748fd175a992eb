/*
 * Drives MainActivity under Robolectric the way a user would and asserts on what results. launch
 * builds the activity and idles the main looper. touch sends a down event to a well and then
 * advances the looper so the bar animations finish. Assertions then read the DyadState held by the
 * fragment in R.id.container, the description text, the background colour, and what a well draws
 * through a recording Canvas. Further tests cover recreation, restore after process death, the
 * drawer toggled from the home button, and the theme radio buttons, including a theme choice that
 * must survive a fresh launch.
 */
package hpi.dyadgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/** Runs each job through MainActivity as the app joins it: touches, the action bar and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * WELLS and LABELS are parallel arrays. The label at index i is expected inside the well at
     * the same index, so both need the same length and order.
     */
    private static final int[] WELLS = {R.id.adjustment_well, R.id.ambition_well, R.id.sociability_well,
            R.id.sensitivity_well, R.id.prudence_well, R.id.inquisitive_well, R.id.learning_well};
    private static final int[] LABELS = {R.string.table_label_adjustment, R.string.table_label_ambition,
            R.string.table_label_sociability, R.string.table_label_interpersonal_sensitivity,
            R.string.table_label_prudence, R.string.table_label_inquisitive, R.string.table_label_learning_approach};

    private static MainActivity launch() {
        // setup() runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main looper during startup before any test reads views or
        // widths.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Touches a well at the given fraction of its width and lets the bar animations finish. */
    private static DyadAttributeView touch(MainActivity activity, int wellId, float fraction) {
        DyadAttributeView well = activity.findViewById(wellId);
        // Only an ACTION_DOWN is sent, at x = width × fraction and a fixed y of 5. For example, a
        // 400-pixel well touched at 0.9 gets x = 360.
        well.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, well.getWidth() * fraction, 5, 0));
        // 500 ms of looper time lets the bar animation reach its final width before the caller
        // reads getBarWidth.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return well;
    }

    private static DyadState state(MainActivity activity) {
        // The game state is reached through the fragment hosted in R.id.container, which is cast
        // to DyadFragment.
        return ((DyadFragment) activity.getFragmentManager().findFragmentById(R.id.container)).getmDyadState();
    }

    private static TextView description(MainActivity activity) {
        return activity.findViewById(R.id.hpi_description);
    }

    private static int color(MainActivity activity, int colorId) {
        return activity.getResources().getColor(colorId);
    }

    private static int background(MainActivity activity) {
        // The cast assumes the background of dyad_background is a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.dyad_background).getBackground()).getColor();
    }

    /** What a view draws: the text it writes and the colour of each path it fills. */
    private static List<Object> drawn(View view) {
        final List<Object> calls = new ArrayList<>();
        // The anonymous Canvas puts text strings and fill colours (as Integers) into one list, in
        // draw order. Other draw calls go to the bitmap. Bitmap.createBitmap throws on a zero
        // width or height, so the view must already be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                calls.add(text);
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                calls.add(paint.getColor());
            }
        });
        return calls;
    }

    private static boolean arrowShown(MainActivity activity, View well) {
        // The arrow is detected by any path filled in hpi_text_frame_color_background. The int
        // colour autoboxes to Integer, so contains compares it with the recorded paint colours.
        return drawn(well).contains(color(activity, R.color.hpi_text_frame_color_background));
    }

    // Start

    @Test
    public void startsWithSevenLabelledWellsTheDefaultTextAndTheDarkTheme() {
        MainActivity activity = launch();
        for (int i = 0; i < WELLS.length; i++) {
            // Each well must draw the label string at its own index.
            assertTrue(drawn(activity.findViewById(WELLS[i])).contains(activity.getString(LABELS[i])));
        }
        assertEquals(activity.getString(R.string.hpi_description_default_text), description(activity).getText().toString());
        assertEquals(color(activity, R.color.dyad_background_color_dark_theme), background(activity));
    }

    // Picking, the interpretation and reset

    @Test
    public void touchPicksTheLowOrHighEndAndTheOtherEndReplacesIt() {
        MainActivity activity = launch();
        // 0.9 of the width picks the HIGH end and grows the bar to at least 0.65.
        DyadAttributeView adjustment = touch(activity, R.id.adjustment_well, 0.9f);
        assertEquals(DyadState.Attribute.ADJUSTMENT_HIGH, state(activity).getSelection1());
        assertTrue(adjustment.getBarWidth() >= 0.65f);
        assertTrue(arrowShown(activity, adjustment));

        DyadAttributeView ambition = touch(activity, R.id.ambition_well, 0.2f);
        // A touch at 0.2 leaves ambition unpicked. Its bar stays at 0.025, which is the same width
        // reset returns to, and the second slot stays empty.
        assertEquals(0.025f, ambition.getBarWidth(), 0f);
        assertFalse(arrowShown(activity, ambition));
        assertNull(state(activity).getSelection2());

        // A second touch on an already picked well switches its end to LOW in place, so the second
        // slot is still empty afterwards.
        touch(activity, R.id.adjustment_well, 0.5f);
        assertEquals(DyadState.Attribute.ADJUSTMENT_LOW, state(activity).getSelection1());
        assertNull(state(activity).getSelection2());
        assertTrue(adjustment.getBarWidth() >= 0.10f && adjustment.getBarWidth() < 0.25f);
    }

    @Test
    public void twoPicksShowTheirPairsTextAndAThirdDropsTheOldest() {
        MainActivity activity = launch();
        // A touch at 0.5 picks prudence LOW, and one pick alone keeps the default text.
        DyadAttributeView prudence = touch(activity, R.id.prudence_well, 0.5f);
        assertEquals(activity.getString(R.string.hpi_description_default_text), description(activity).getText().toString());
        touch(activity, R.id.ambition_well, 0.9f);
        // The pair text is keyed by both picked ends: ambition HIGH with prudence LOW.
        assertEquals(activity.getString(R.string.HASInterpretationKeyAmbitionHIGHPrudenceLOW),
                description(activity).getText().toString());

        // The third pick drops prudence, the oldest, so the text now follows ambition and
        // sociability. The prudence bar falls back to rest width and loses its arrow.
        touch(activity, R.id.sociability_well, 0.9f);
        assertEquals(activity.getString(R.string.HASInterpretationKeyAmbitionHIGHSociabilityHIGH),
                description(activity).getText().toString());
        assertEquals(0.025f, prudence.getBarWidth(), 0.001f);
        assertFalse(arrowShown(activity, prudence));
    }

    @Test
    public void resetItemClearsThePicksAndShowsTheCentredDefaultText() {
        MainActivity activity = launch();
        DyadAttributeView prudence = touch(activity, R.id.prudence_well, 0.5f);
        DyadAttributeView ambition = touch(activity, R.id.ambition_well, 0.9f);

        shadowOf(activity).clickMenuItem(R.id.reset_dyad_game_menu);
        // The wait lets both bars animate back to 0.025 before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(state(activity).isReset());
        assertEquals(0.025f, prudence.getBarWidth(), 0.001f);
        assertEquals(0.025f, ambition.getBarWidth(), 0.001f);
        assertEquals(activity.getString(R.string.hpi_description_default_text), description(activity).getText().toString());
        // Reset also centres the default text.
        assertEquals(Gravity.CENTER, description(activity).getGravity());
    }

    /**
     * Shared by the two restore tests. It confirms the game still works after restoring: two picks
     * give the pair text, and reset brings back the default text. No looper idling happens after
     * the menu click, so the text has to change straight away.
     */
    private static void resetClearsTheShownText(MainActivity activity) {
        touch(activity, R.id.prudence_well, 0.5f);
        touch(activity, R.id.ambition_well, 0.9f);
        assertEquals(activity.getString(R.string.HASInterpretationKeyAmbitionHIGHPrudenceLOW),
                description(activity).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.reset_dyad_game_menu);
        assertEquals(activity.getString(R.string.hpi_description_default_text), description(activity).getText().toString());
    }

    @Test
    public void recreatedActivityKeepsThePicksAndResetsTheShownGame() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        touch(controller.get(), R.id.prudence_well, 0.5f);
        touch(controller.get(), R.id.ambition_well, 0.9f);

        // recreate() replaces the activity instance. The prudence bar is read right after at
        // exactly 0.2, with no touch, so the picks survive the new instance.
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.2f, ((DyadAttributeView) activity.findViewById(R.id.prudence_well)).getBarWidth(), 0f);
        resetClearsTheShownText(activity);
    }

    @Test
    public void afterProcessDeathTheRebuiltFragmentKeepsTheThemeAndResetsTheShownGame() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        chooseTheme(controller.get(), R.id.light_theme_checkbox);
        Bundle saved = new Bundle();
        // The old controller saves its state into saved and is destroyed. Only that Bundle carries
        // data to the activity built next, as after process death.
        controller.pause().saveInstanceState(saved).stop().destroy();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The light theme chosen before the destroy is back after setup(saved).
        assertEquals(color(activity, R.color.dyad_background_color_light_theme), background(activity));
        resetClearsTheShownText(activity);
    }

    // The options drawer and the theme

    private static boolean resetShown(MainActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built and then prepared, and the visibility is read after both callbacks, as
        // the activity would run them before showing the menu.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.reset_dyad_game_menu).isVisible();
    }

    /** The drawer slides only while its window is drawn. */
    private static boolean toggleDrawer(MainActivity activity) {
        // android.R.id.home is the action-bar home button, which toggles the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames of 16 ms give about 960 ms of drawn frames. Each frame draws the decor view
        // and then advances the looper, which moves the slide along.
        for (int i = 0; i < 60; i++) {
            decor.draw(new Canvas(bitmap));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.drawer));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeButtonOpensAndClosesTheDrawerAndResetIsHiddenWhileOpen() {
        MainActivity activity = launch();
        assertTrue(resetShown(activity));
        // The first toggle opens the drawer and hides reset. The second closes it and shows reset
        // again.
        assertTrue(toggleDrawer(activity));
        assertFalse(resetShown(activity));
        assertFalse(toggleDrawer(activity));
        assertTrue(resetShown(activity));
    }

    private static void chooseTheme(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Idling runs the work queued by the click before the caller checks the new colours.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lightThemeRepaintsTheFragmentAndKeepsThePicksAndDarkGoesBack() {
        MainActivity activity = launch();
        touch(activity, R.id.prudence_well, 0.5f);
        touch(activity, R.id.ambition_well, 0.9f);

        chooseTheme(activity, R.id.light_theme_checkbox);
        assertEquals(color(activity, R.color.dyad_background_color_light_theme), background(activity));
        assertEquals(activity.getString(R.string.HASInterpretationKeyAmbitionHIGHPrudenceLOW),
                description(activity).getText().toString());
        DyadAttributeView prudence = activity.findViewById(R.id.prudence_well);
        // Right after the theme change the bars read exactly 0.2 and 0.8 with the arrow drawn, so
        // the picks are shown at their final widths without another touch.
        assertEquals(0.2f, prudence.getBarWidth(), 0f);
        assertTrue(arrowShown(activity, prudence));
        assertEquals(0.8f, ((DyadAttributeView) activity.findViewById(R.id.ambition_well)).getBarWidth(), 0f);

        chooseTheme(activity, R.id.dark_theme_checkbox);
        assertEquals(color(activity, R.color.dyad_background_color_dark_theme), background(activity));
    }

    @Test
    public void themeChoiceIsRememberedAtTheNextStart() {
        chooseTheme(launch(), R.id.light_theme_checkbox);

        // A separate launch in the same test still comes up light with its radio button checked,
        // so the choice is stored beyond the first activity instance.
        MainActivity restarted = launch();
        assertEquals(color(restarted, R.color.dyad_background_color_light_theme), background(restarted));
        assertTrue(((RadioButton) restarted.findViewById(R.id.light_theme_checkbox)).isChecked());
    }
}
