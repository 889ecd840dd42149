/*
 * These Robolectric tests cover four uses of DeltaDecoder, each built by a different constructor.
 * The first is a set of longs kept in insertion order. The second builds a dialog from
 * AlertController$AlertParams fields. The third is an animation spec that wraps a vectorized
 * tween. The fourth is an action that sets a BottomSheetBehavior state.
 */
package io.diode.drive

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.*
import androidx.appcompat.app.`AlertController$AlertParams`
import androidx.compose.animation.core.*
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.tukaani.xz.delta.DeltaDecoder

@RunWith(RobolectricTestRunner::class)
class DeltaDecoderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun longSetHoldsEachValueOnceInOrder() {
        // The test reads history as the backing LongArray and distance as the count of values in
        // use.
        val set = DeltaDecoder(0, LongArray(0))
        // The second 5 must not be stored twice. Removing 5 must shift 7 and 9 down, so the first
        // distance slots read [7, 9].
        for (value in longArrayOf(5, 7, 5, 9)) set.add(value)
        set.remove(5)
        assertArrayEquals(longArrayOf(7, 9), (set.history as LongArray).copyOf(set.distance))
        set.remove(9)
        // The 9 still stands in slot 1, past the count.
        assertFalse(set.contains(9))
        assertTrue(set.contains(7))
    }

    /**
     * The setUp block fills history, which must be an AlertController$AlertParams. create() then
     * gives an AlertDialog, which is shown, and the main looper is idled so that onCreate has
     * built the views before the asserts read mAlert.
     */
    private fun dialog(setUp: `AlertController$AlertParams`.() -> Unit) =
        DeltaDecoder(context).apply { (history as `AlertController$AlertParams`).setUp() }.create()
            .also { it.show(); ShadowLooper.idleMainLooper() }

    @Test
    fun dialogShowsTitleAndIconElseCustomTitleThenList() {
        val icon = ColorDrawable()
        // With no custom title, onCreate creates mTitleView and mIconView and fills them from
        // mAlert, so create() must have copied mTitle and mIcon across.
        val plain = dialog { mTitle = "Pick"; mIcon = icon }.mAlert
        assertEquals("Pick", plain.mTitleView.text)
        assertSame(icon, plain.mIconView.drawable)
        val custom = TextView(context)
        // A custom title wins: mTitleView is never created even though mTitle is set, and the
        // custom view is attached instead.
        assertNull(dialog { mCustomTitleView = custom; mTitle = "Pick" }.mAlert.mTitleView)
        assertTrue(custom.isAttachedToWindow)

        var clicked = -1
        val list = dialog {
            mAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, arrayOf("a", "b"))
            mIsSingleChoice = true
            mOnClickListener = DialogInterface.OnClickListener { _, which -> clicked = which }
        }
        val listView = list.mAlert.mListView
        // create() must build mListView and take single-choice mode from mIsSingleChoice.
        assertEquals(ListView.CHOICE_MODE_SINGLE, listView.choiceMode)
        // Clicking the second row must reach mOnClickListener with position 1.
        listView.performItemClick(listView.getChildAt(1), 1, 1)
        assertEquals(1, clicked)
    }

    @Test
    fun animationSpecScalesDurationAndDelegatesValues() {
        val tween = tween<Float>(300).vectorize(Float.VectorConverter)
        val spec = DeltaDecoder(300, tween)
        val (start, end, time) = Triple(AnimationVector(0f), AnimationVector(10f), 100_000_000L)
        // The spec was built with 300, and 300 ms is 300 × 1_000_000 = 300_000_000 ns, whatever
        // the start and end values are.
        assertEquals(300_000_000L, spec.getDurationNanos(start, end, start))
        // At 100_000_000 ns, value and velocity must match the tween's own results for the same
        // arguments.
        assertEquals(tween.getValueFromNanos(time, start, end, start), spec.getValueFromNanos(time, start, end, start))
        assertEquals(tween.getVelocityFromNanos(time, start, end, start), spec.getVelocityFromNanos(time, start, end, start))
    }

    @Test
    fun performSetsBottomSheetState() {
        val behavior = BottomSheetBehavior<View>()
        // perform must return true and leave the behavior in STATE_EXPANDED.
        assertTrue(DeltaDecoder(BottomSheetBehavior.STATE_EXPANDED, behavior).perform(View(context), null))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
    }
}
