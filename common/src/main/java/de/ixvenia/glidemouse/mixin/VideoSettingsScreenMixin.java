/*
 * Inserts the smoothing controls into the vanilla video settings list, directly above VSync.
 */
package de.ixvenia.glidemouse.mixin;

import de.ixvenia.glidemouse.mouse.MouseSmoothingOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(VideoSettingsScreen.class)
public abstract class VideoSettingsScreenMixin {
    /**
     * cancellable is required for setReturnValue to replace the returned array.
     */
    @Inject(method = "displayOptions", at = @At("RETURN"), cancellable = true)
    private static void glideMouse$insertAboveVsync(Options options, CallbackInfoReturnable<OptionInstance<?>[]> callback) {
        List<OptionInstance<?>> entries = new ArrayList<>(Arrays.asList(callback.getReturnValue()));
        int index = entries.indexOf(options.enableVsync());
        // Without VSync in the list the entries go first. Otherwise they go in one after another
        // from VSync's index. With VSync at 3, mode lands at 3, raw input at 4 and axes at 8, and
        // VSync moves to 9.
        if (index < 0) {
            index = 0;
        }
        entries.add(index, MouseSmoothingOptions.mode());
        entries.add(index + 1, options.rawMouseInput());
        entries.add(index + 2, MouseSmoothingOptions.strength());
        entries.add(index + 3, MouseSmoothingOptions.reaction());
        entries.add(index + 4, MouseSmoothingOptions.slowLimit());
        entries.add(index + 5, MouseSmoothingOptions.axes());
        callback.setReturnValue(entries.toArray(OptionInstance[]::new));
    }
}
