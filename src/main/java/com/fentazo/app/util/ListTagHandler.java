package com.fentazo.app.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import org.xml.sax.XMLReader;

/**
 * Renders ul, ol and li tags that Html passes through, indenting items and adding bullets or
 * numbers.
 */
public class ListTagHandler implements Html.TagHandler {
    // Flips on every opening and closing "li" call so the item prefix is added only once per item.
    boolean alternate = true;
    String listType = null;
    int itemIndex = 1;
    final java.util.ArrayDeque<Object[]> outerLists = new java.util.ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable outputEditor, XMLReader xmlReader) {
        // An opening list tag starts numbering at 1 and keeps the enclosing list's type and
        // number, which its closing tag gives back, so an outer list goes on after a nested one.
        if (tag.equals("ul") || tag.equals("ol")) {
            if (opening) {
                outerLists.push(new Object[] {listType, itemIndex});
                listType = tag;
                itemIndex = 1;
            } else if (!outerLists.isEmpty()) {
                Object[] outer = outerLists.pop();
                listType = (String) outer[0];
                itemIndex = (Integer) outer[1];
            }
        }
        // An li must follow a ul or ol tag, since listType is read below.
        if (tag.equals("li")) {
            if (opening) {
                if (outputEditor.length() > 0) {
                    char lastChar = outputEditor.charAt(outputEditor.length()-1);
                    if (lastChar != '\n'){
                        outputEditor.append("\n");
                    }
                }
                // Taken after the newline, so the indent does not reach the text before the item.
                itemStart = outputEditor.length();
            }else{
                // The indent span covers the whole item including its prefix, from itemStart to
                // just after this newline.
                outputEditor.append("\n");
                itemEnd = outputEditor.length();

                // Adds indents.
                outputEditor.setSpan(new LeadingMarginSpan.Standard(40), itemStart, itemEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            }
            if(listType.equals("ul")) {
                if (alternate) {
                    outputEditor.append("\u2022");
                    alternate = false;
                } else {
                    alternate = true;
                }
            }
            else {
                if(alternate) {
                    outputEditor.append(itemIndex+". ");
                    alternate=false;
                    itemIndex++;
                }
                else alternate=true;

            }
        }

    }

    int itemStart;
    int itemEnd;
}
