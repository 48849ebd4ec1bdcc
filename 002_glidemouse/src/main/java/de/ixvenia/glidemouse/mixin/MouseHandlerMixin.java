/*
 * Hooks the game's mouse handler so accumulated mouse movement passes through the smoothing
 * adapter before the camera turns. Each frame the lifecycle is observed first. Then turnPlayer's
 * deltas are replaced with filtered ones, and when that happened the applied angle is recorded
 * after the turn. Cursor grab, release and focus changes reset the filter state, each only while
 * smoothing is enabled.
 */
package de.ixvenia.glidemouse.mixin;

import de.ixvenia.glidemouse.backend.minecraft2612.Minecraft2612GlfwAdapter;
import de.ixvenia.glidemouse.common.ResetReason;
import de.ixvenia.glidemouse.mouse.MouseSmoothingConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    @Shadow @Final private Minecraft minecraft;
    @Shadow private double accumulatedDX;
    @Shadow private double accumulatedDY;
    @Shadow public abstract boolean isMouseGrabbed();

    /**
     * Carries one fact from the head hook of a turnPlayer call to its return hook: whether that
     * call's deltas were replaced. afterCameraTurn therefore runs only for frames the adapter
     * processed.
     */
    @Unique private boolean glideMouse$processedThisFrame;

    @Inject(method = "handleAccumulatedMovement", at = @At("HEAD"))
    private void glideMouse$observeMinecraftLifecycle(CallbackInfo callback) {
        if (MouseSmoothingConfig.enabled()) {
            Minecraft2612GlfwAdapter.observeLifecycle(minecraft, isMouseGrabbed());
        }
    }

    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void glideMouse$filterAccumulatedDeltas(double elapsedSeconds, CallbackInfo callback) {
        // Cleared before the enabled check, so a true left over from an earlier frame can't
        // trigger afterCameraTurn after smoothing has been switched off.
        glideMouse$processedThisFrame = false;
        if (!MouseSmoothingConfig.enabled()) {
            return;
        }
        // Overwriting the shadowed fields makes the vanilla turnPlayer body apply the filtered
        // deltas. When process returns false the raw deltas stay as they were.
        if (Minecraft2612GlfwAdapter.process(minecraft, accumulatedDX, accumulatedDY, System.nanoTime())) {
            accumulatedDX = Minecraft2612GlfwAdapter.outputDeltaX();
            accumulatedDY = Minecraft2612GlfwAdapter.outputDeltaY();
            glideMouse$processedThisFrame = true;
        }
    }

    @Inject(method = "turnPlayer", at = @At("RETURN"))
    private void glideMouse$recordAppliedCameraAngle(double elapsedSeconds, CallbackInfo callback) {
        if (glideMouse$processedThisFrame) {
            Minecraft2612GlfwAdapter.afterCameraTurn(minecraft);
        }
    }

    @Inject(method = "releaseMouse", at = @At("HEAD"))
    private void glideMouse$onCursorRelease(CallbackInfo callback) {
        if (MouseSmoothingConfig.enabled()) {
            Minecraft2612GlfwAdapter.reset(ResetReason.CURSOR_RELEASE);
        }
    }

    /**
     * Resets at RETURN, after the grab has taken effect, while release resets at HEAD before the
     * cursor is freed.
     */
    @Inject(method = "grabMouse", at = @At("RETURN"))
    private void glideMouse$onCursorGrab(CallbackInfo callback) {
        if (MouseSmoothingConfig.enabled()) {
            Minecraft2612GlfwAdapter.reset(ResetReason.CURSOR_GRAB);
        }
    }

    @Inject(method = {"setIgnoreFirstMove", "cursorEntered"}, at = @At("HEAD"))
    private void glideMouse$onFocusBoundary(CallbackInfo callback) {
        if (MouseSmoothingConfig.enabled()) {
            Minecraft2612GlfwAdapter.reset(ResetReason.FOCUS);
        }
    }
}
