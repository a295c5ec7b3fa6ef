/*
 * Turns a full text into a spannable with clickable links. The link parts are given as string
 * resource ids. setLinks wraps each id with the listener in a LinkSpan, inside a LinkSpanHolder.
 * buildSpannable then looks up each id's string and attaches that span wherever the string occurs
 * in the text. A tap on a link reports its resource id to the listener. Font and cut blocking come
 * from CustomTextViewRegular.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.BuildEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ClickableTextView extends CustomTextViewRegular {

    public static class LinkSpan extends ClickableSpan {

        /**
         * The link text gets this color unless the field is -1.
         */
        private int linkColorRes = R.color.financial_orange_4;

        private OnLinkClickListener listener;

        /**
         * A string resource id; buildSpannable resolves it with getString to find the link text.
         */
        private int linkIndex;

        LinkSpan( int index, OnLinkClickListener listener ) {
            linkIndex = index;
            this.listener = listener;
        }

        public int getLinkIndex() {
            return linkIndex;
        }

        @Override
        public void onClick( View widget ) {
            if( listener != null ) {
                listener.onLinkClick( linkIndex );
            }
        }

        @Override
        public void updateDrawState( TextPaint ds ) {
            // Links show no underline and a white background behind the text. The color is
            // resolved through the application instance rather than the widget's context.
            ds.setUnderlineText( false );
            ds.bgColor = Color.WHITE;
            if( linkColorRes != -1 ) {
                ds.setColor( NobelAppApplication.getInstance().getResources().getColor( linkColorRes ) );
            }
        }
    }

    public static class LinkSpanHolder {
        private LinkSpan span;

        LinkSpanHolder( LinkSpan span ) {
            this.span = span;
        }

        ClickableSpan getSpan() {
            return span;
        }

        int getLinkIndex() {
            return span.getLinkIndex();
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick( int linkIndex );
    }

    public ClickableTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    private SpannableStringBuilder buildSpannable( String fullText, List<LinkSpanHolder> holders ) {
        // Spans are set on a copy of fullText, while the searches run on the plain string.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder( fullText );

        for( LinkSpanHolder currentHolder : holders ) {
            String linkText = getContext().getString( currentHolder.getLinkIndex() );
            // An exact, case-sensitive match is required; if the text does not contain the link
            // string, no span is added for that id.
            int startIndexOfLink = fullText.indexOf( linkText );
            while( startIndexOfLink != -1 ) {
                int endIndexOfLink = startIndexOfLink + linkText.length();
                spanBuilder.setSpan( currentHolder.getSpan(), startIndexOfLink, endIndexOfLink, 0 );
                // The next search resumes at the end of this match, so overlapping occurrences are
                // not linked.
                startIndexOfLink = fullText.indexOf( linkText, endIndexOfLink );
            }
        }
        return spanBuilder;
    }

    public void setLinks( String fullText, int[] linksList, OnLinkClickListener listener ) {
        // Without LinkMovementMethod, taps would not reach ClickableSpan.onClick.
        setMovementMethod( LinkMovementMethod.getInstance() );
        List<LinkSpanHolder> holdersList = new ArrayList<LinkSpanHolder>();
        for( int currentLink : linksList ) {
            holdersList.add( new LinkSpanHolder( new LinkSpan( currentLink, listener ) ) );
        }

        setText( buildSpannable( fullText, holdersList ), BufferType.SPANNABLE );
        // When BuildEnvironment.isRelease("automation") is true, a click anywhere on the view
        // reports the first id, so linksList must not be empty then.
        if( BuildEnvironment.isRelease("automation") ){
            setClickable(true);
            setOnClickListener(v -> listener.onLinkClick(linksList[0]));
        }
    }
}
