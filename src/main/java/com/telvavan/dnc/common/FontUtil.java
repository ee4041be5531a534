/*
 * Applies four custom Gotham Rounded typefaces, loaded once from assets, to text views and to the
 * radio buttons inside a RadioGroup. getInstance must be called first, since it loads the
 * typefaces into static fields that every later call reads. For each view, getFontType picks the
 * replacement that matches the view's current style, and setCustomFont installs it only when the
 * text is basic Latin and the current face is different.
 */
package com.telvavan.dnc.common;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class FontUtil {
	
	/**
	 * These four faces are static and shared by every caller; they stay null until the first
	 * getInstance call loads them.
	 */
	private static Typeface normal;
    private static Typeface bold;
    private static Typeface italic;
    private static Typeface light;
    
    private static FontUtil mInstance = null;
    
    /**
     * Builds the single instance on the first call and loads the four font files with that call's
     * AssetManager; later calls ignore their argument and return the same instance. The
     * check-then-create has no locking, so it expects calls from one thread.
     */
    public static FontUtil getInstance(AssetManager assetsManager) {
    	if (mInstance == null) {
    		mInstance = new FontUtil();
    		
    		if (normal == null || bold == null || italic == null || light == null) {
    			normal = Typeface.createFromAsset(assetsManager, "fonts/GothamRnd-Book.otf");
    			bold = Typeface.createFromAsset(assetsManager, "fonts/GothamRnd-Bold.otf");
    			italic = Typeface.createFromAsset(assetsManager, "fonts/GothamRnd-LightItal.otf");
    			light = Typeface.createFromAsset(assetsManager, "fonts/GothamRnd-Light.otf");
    	    }
    	}

    	return mInstance;
    }

    /**
     * Takes Object so callers can pass any view; anything not matched by one of the checks below
     * is left unchanged.
     */
    public void setCustomFont(Object c) {
    	Typeface oldTypeFace;
    	Typeface newTypeFace;
    	
        if (c instanceof TextView) {
        	TextView temp = (TextView) c;
            oldTypeFace = temp.getTypeface();
            newTypeFace = getFontType(oldTypeFace);
            
            // Skips text that Util.isBasicLatinString rejects, and skips views already using the
            // target face. When a face is set, its style is passed along so bold or italic is
            // kept.
            if (Util.isBasicLatinString(temp.getText().toString()) && (oldTypeFace == null || !oldTypeFace.equals(newTypeFace))) {
            	if (oldTypeFace == null) {
            		temp.setTypeface(newTypeFace);
            	}
            	else {
            		temp.setTypeface(newTypeFace, oldTypeFace.getStyle());
            	}
    	    }
        }
        else if (c instanceof EditText) {
        	EditText temp = (EditText) c;
            oldTypeFace = temp.getTypeface();
            newTypeFace = getFontType(oldTypeFace);
            
            if (Util.isBasicLatinString(temp.getText().toString()) && (oldTypeFace == null || !oldTypeFace.equals(newTypeFace))) {
            	if (oldTypeFace == null) {
            		temp.setTypeface(newTypeFace);
            	}
            	else {
            		temp.setTypeface(newTypeFace, oldTypeFace.getStyle());
            	}
    	    }
        }
        else if (c instanceof Button) {
        	Button temp = (Button) c;
            oldTypeFace = temp.getTypeface();
            newTypeFace = getFontType(oldTypeFace);
            
            if (Util.isBasicLatinString(temp.getText().toString()) && (oldTypeFace == null || !oldTypeFace.equals(newTypeFace))) {
            	if (oldTypeFace == null) {
            		temp.setTypeface(newTypeFace);
            	}
            	else {
            		temp.setTypeface(newTypeFace, oldTypeFace.getStyle());
            	}
    	    }
        }
        else if (c instanceof CheckBox) {
        	CheckBox temp = (CheckBox) c;
            oldTypeFace = temp.getTypeface();
            newTypeFace = getFontType(oldTypeFace);
            
            if (Util.isBasicLatinString(temp.getText().toString()) && (oldTypeFace == null || !oldTypeFace.equals(newTypeFace))) {
            	if (oldTypeFace == null) {
            		temp.setTypeface(newTypeFace);
            	}
            	else {
            		temp.setTypeface(newTypeFace, oldTypeFace.getStyle());
            	}
    	    }
        }
        else if (c instanceof RadioGroup) {
        	// Only direct children that are RadioButtons are updated; other children and nested
        	// groups are left alone.
        	RadioGroup rg = (RadioGroup) c;
        	final int count = rg.getChildCount();
        	final View[] children = new View[count];
        	
        	for (int i = 0; i < count; i++) {
        		children[i] = rg.getChildAt(i);
        		
        		if (children[i] instanceof RadioButton) {
        			RadioButton temp = (RadioButton) children[i];
                    oldTypeFace = temp.getTypeface();
                    newTypeFace = getFontType(oldTypeFace);
                    
                    if (Util.isBasicLatinString(temp.getText().toString()) && (oldTypeFace == null || !oldTypeFace.equals(newTypeFace))) {
                    	if (oldTypeFace == null) {
                    		temp.setTypeface(newTypeFace);
                    	}
                    	else {
                    		temp.setTypeface(newTypeFace, oldTypeFace.getStyle());
                    	}
            	    }
        		}
        	}
        }
    }
    
    /**
     * A null face maps to the normal font, and so does any style not listed. Note that BOLD_ITALIC
     * maps to the light font rather than to an italic one.
     */
    private Typeface getFontType(Typeface typeface) {
    	Typeface temp;
    	
    	if (typeface == null) {
    		return normal;
    	}
    	else {
    		switch (typeface.getStyle()) {
    	    case Typeface.BOLD:
    	        temp = bold;
    	        break;
    	    case Typeface.ITALIC:
    	        temp = italic;
    	        break;
    	    case Typeface.BOLD_ITALIC:
    	        temp = light;
    	        break;
    	    default:
    	        temp = normal;
    	        break;
    	    }
    	}
    	
    	return temp;
    }
    
	/**
	 * Returns true when the face equals any of the four loaded fonts; a null argument throws.
	 */
	private boolean isCustomFont(Typeface typeface) {
    	boolean isCustom = false;
    	
    	if (!typeface.equals(normal) && !typeface.equals(bold) && !typeface.equals(italic) && !typeface.equals(light)) {
    		return isCustom;
    	}
    	else {
    		return true;
    	}
    }
}
