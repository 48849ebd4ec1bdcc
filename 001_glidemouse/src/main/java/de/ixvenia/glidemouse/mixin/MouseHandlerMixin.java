/*
 * Routes every camera turn through the smoothing controller. At the start of turnPlayer, the
 * accumulated deltas and the current nano time go to the controller, and the deltas are replaced
 * when it reports them as filtered. After the turn, the controller is told the camera moved.
 * Releasing the mouse, ignoring the first move or the cursor entering the window all reset the
 * filter.
 */
package de.ixvenia.glidemouse.mixin;

import de.ixvenia.glidemouse.mouse.MouseSmoothingController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
	@Shadow @Final private Minecraft minecraft;

	@Shadow private double accumulatedDX;

	@Shadow private double accumulatedDY;

	@Inject(method = "turnPlayer", at = @At("HEAD"))
	private void glideMouse$filterRawMouseDeltas(double elapsedSeconds, CallbackInfo ci) {
		MouseSmoothingController.ProcessResult result = MouseSmoothingController.process(minecraft, accumulatedDX, accumulatedDY, System.nanoTime());
		// When the controller does not filter, the vanilla deltas are left exactly as accumulated.
		if (result.filtered()) {
			accumulatedDX = result.deltaX();
			accumulatedDY = result.deltaY();
		}
	}

	@Inject(method = "turnPlayer", at = @At("RETURN"))
	private void glideMouse$recordResultingCameraAngle(double elapsedSeconds, CallbackInfo ci) {
		MouseSmoothingController.afterCameraTurn(minecraft);
	}

	@Inject(method = {"releaseMouse", "setIgnoreFirstMove", "cursorEntered"}, at = @At("HEAD"))
	private void glideMouse$resetMouseFilter(CallbackInfo ci) {
		MouseSmoothingController.reset("Mausfreigabe/Fokuswechsel");
	}
}
