/*
 * Builds the float-label phone field from an attribute set under Robolectric. Its single test
 * checks that the hint, floating label, length limit, error mode and the plus icon of the
 * non-editable state follow those attributes. It also pins two resource ids shared with the app.
 */
package com.torbezo.floatlabelpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.nobelapp.StyleableIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Robolectric uses a plain Application here instead of the manifest's application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatLabelTextViewTest {

    @Test
    public void readsAttrsAndShowsMode() {
        Context context = RuntimeEnvironment.getApplication();
        // hint and maxLength come from the framework's attributes; floatingHint and errorText come
        // from this library's R.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.hint, "Phone number")
                .addAttribute(android.R.attr.maxLength, "5")
                .addAttribute(R.attr.floatingHint, "Phone")
                .addAttribute(R.attr.errorText, "Invalid number")
                .build();
        // The subclass with the plus icon is built, so one test also covers setEditable's icon.
        FloatLabelTextViewFlagPlus view = new FloatLabelTextViewFlagPlus(context, attrs);
        EditText edit = view.findViewById(R.id.textview_main);
        TextView label = view.findViewById(R.id.floating_label);
        TextView error = view.findViewById(R.id.error_label);
        ImageView plus = view.findViewById(R.id.plus_icon);

        assertEquals("Phone number", edit.getHint().toString());
        assertEquals("Phone", label.getText().toString());
        // The floating label stays invisible while the field is empty.
        assertEquals(View.INVISIBLE, label.getVisibility());
        // Nine digits are appended, but maxLength 5 keeps "12345"; the field is now non-empty, so
        // the label shows.
        view.append("123456789");
        assertEquals("12345", view.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());

        // INVALID shows the error label with the errorText value.
        view.setMode(FloatLabelTextView.MODE.INVALID);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Invalid number", error.getText().toString());
        view.setMode(FloatLabelTextView.MODE.VALID);
        // VALID hides the error label as GONE rather than INVISIBLE, so it takes no space.
        assertEquals(View.GONE, error.getVisibility());

        view.setEditable(false);
        // Making the field non-editable shows the plus icon.
        assertEquals(View.VISIBLE, plus.getVisibility());
        // pinned ids: the layout's plus icon is ImageResources' drawable, StyleableIds reads an app attr
        assertEquals(ImageResources.flagIconPlusRes, R.drawable.plus_icon);
        assertNotNull(plus.getDrawable());
        // An app-declared attribute is read through StyleableIds.labelAttrs; the test passes only
        // if loadingText sits at index 0 of that array.
        TypedArray a = context.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.loadingText, "Loading").build(), StyleableIds.labelAttrs);
        assertEquals("Loading", a.getString(0));
        // TypedArrays are pooled and must be recycled once read.
        a.recycle();
    }
}
