/*
 * Builds an Animation tree from an animation XML resource by walking the resource parser directly.
 * loadAnimation opens the parser, parseRoot wraps that same parser as an AttributeSet, and
 * parseAnimation recurses into each set element, so every constructor reads the attributes of the
 * tag the parser currently sits on. Any parse or construction failure is caught in loadAnimation,
 * which then returns null.
 */
package com.alvevo.international.util.common;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName AnimationLoader
 */

public class AnimationLoader {

    /**
     * Loads an {@link Animation} object from a resource
     *
     * @param context      Application context used to access resources
     * @param resourceAnim The resource identifier for the animation
     * @return The animation for the given resource identifier, or null if it cannot be loaded.
     */
    public static Animation loadAnimation(Context context, int resourceAnim) {
        // Declared outside the try so the finally block can close it even when getAnimation or
        // parsing throws.
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getAnimation(resourceAnim);
            return parseRoot(context, parser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parser != null)
                parser.close();
        }

        // Reached only after an exception, including the RuntimeException raised for an unknown
        // tag name.
        return null;
    }

    private static Animation parseRoot(Context context, XmlPullParser parser)
            throws IOException, XmlPullParserException {

        // The AttributeSet reads from the parser itself rather than a copy, so its values follow
        // the parser's current position.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        return parseAnimation(context, parser, null, attrs);
    }

    private static Animation parseAnimation(Context context, XmlPullParser parser,
                                            AnimationSet parent, AttributeSet attributeSet) throws IOException, XmlPullParserException {

        Animation animation = null;

        // Depth on entry is 0 at the document root, or the depth of the enclosing set tag in a
        // recursive call; the loop stops at the end tag that closes this depth.
        final int depth = parser.getDepth();

        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {

            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            // For <set><alpha/><scale/></set>, the set is built, the recursive call adds alpha and
            // scale to it and returns on </set>, and this level then reads on to the end of the
            // document.
            if ("set".equals(name)) {
                animation = new AnimationSet(context, attributeSet);
                parseAnimation(context, parser, (AnimationSet) animation, attributeSet);
            } else if ("alpha".equals(name)) {
                animation = new AlphaAnimation(context, attributeSet);
            } else if ("scale".equals(name)) {
                animation = new ScaleAnimation(context, attributeSet);
            } else if ("rotate".equals(name)) {
                animation = new RotateAnimation(context, attributeSet);
            } else if ("translate".equals(name)) {
                animation = new TranslateAnimation(context, attributeSet);
            } else {
                try {
                    // Any other tag name is taken as a class name, and its (Context, AttributeSet)
                    // constructor is called.
                    animation = (Animation) Class.forName(name).getConstructor(new Class[]{Context.class, AttributeSet.class})
                            .newInstance(context, attributeSet);
                } catch (Exception e) {
                    throw new RuntimeException("Unknown animation name: " + parser.getName() + " error:" + e.getMessage());
                }
            }
            if (parent != null) {
                parent.addAnimation(animation);
            }
        }

        // The last element built at this level; for a single root element, that is the root
        // animation.
        return animation;
    }
}
