/*
 * EditText that loads its typeface from the app assets under fonts/ using the TypefacedTextView
 * font attribute, and can upper-case its inflated text once.
 */
package fr.dralerix.welcomr.utils.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import fr.dralerix.welcomr.R;

public class TypefacedEditText extends AppCompatEditText
{
    public TypefacedEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        this.setTypeFace(a.getString(R.styleable.TypefacedTextView_font));
        boolean allCap = a.getBoolean(R.styleable.TypefacedTextView_allCaps, false);
        if(allCap)
        {
            // Only the text present at construction is upper-cased; text typed or set later is
            // left as is.
            setText(this.getText().toString().toUpperCase());
        }
        a.recycle();
    }

    public void setTypeFace(String face)
    {
        try
        {
            // A null or missing font name keeps the current typeface, since any exception is
            // caught.
            Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + face);

            this.setTypeface(type);
        }
        catch (Exception e)
        {

        }
    }
}
