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

    @Override
    public void handleTag(boolean opening, String tag, Editable outputEditor, XMLReader xmlReader) {
        // Any list tag, opening or closing, resets numbering, so each list starts at 1.
        if (tag.equals("ul")) {
            listType = "ul";
            itemIndex = 1;
        } else if (tag.equals("ol")) {
            listType = "ol";
            itemIndex = 1;
        }
        // An li must follow a ul or ol tag, since listType is read below.
        if (tag.equals("li")) {
            if (opening) {
                itemStart = outputEditor.length();
                if (outputEditor.length() > 0) {
                    char lastChar = outputEditor.charAt(outputEditor.length()-1);
                    if (lastChar != '\n'){
                        outputEditor.append("\n");
                    }
                }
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
