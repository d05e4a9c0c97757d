/*
 * Builds an animated color state from a packed color value. A converter between the color and its
 * vector form is kept in the composer's next slot and reused. It is rebuilt only when that slot is
 * empty or hasChanged reports a change for the target's color space.
 */
package fling;

import animation.AnimSpec;
import animation.StateAnimator;
import animation.ValueConverter;

import colorspace.ColorSpaceRef;

import graphics.ColorValue;

import lambdas.CapturedLambda;

import runtime.Composer;
import runtime.SlotComposer;
import runtime.Slots;
import runtime.StateHolder;

public abstract class ColorAnimationKt {
    public static final StateHolder colorAnimation(long targetColor, AnimSpec animSpec, String label, Composer composer, int changedFlags, int defaultMask) {
        // When the bit with value 4 is set in defaultMask, the label argument is ignored and the
        // default name is used.
        if ((defaultMask & 4) != 0) {
            label = "ColorAnimation";
        }
        ColorSpaceRef colorSpace = ColorValue.colorSpaceOf(targetColor);
        SlotComposer slotComposer = (SlotComposer) composer;
        boolean changed = slotComposer.hasChanged(colorSpace);
        Object slot = slotComposer.nextSlot();
        if (changed || slot == Slots.empty) {
            ColorSpaceRef targetSpace = ColorValue.colorSpaceOf(targetColor);
            ColorVectorLambda toVector = ColorVectorLambda.instance;
            CapturedLambda fromVector = new CapturedLambda(2, targetSpace);
            ValueConverter converter = new ValueConverter(toVector, fromVector);
            slotComposer.updateSlot(converter);
            slot = converter;
        }
        ValueConverter rememberedConverter = (ValueConverter) slot;
        // The flags move bits 4 to 6 of changedFlags to bits 7 to 9, and bits 7 to 9 to bits 13 to
        // 15; for changedFlags 0x10 the result is 0x80.
        return StateAnimator.animateValue(new ColorValue(targetColor), rememberedConverter, animSpec, null, label, null, slotComposer, ((changedFlags << 3) & 0x380) | ((changedFlags << 6) & 0xe000), 8);
    }
}
