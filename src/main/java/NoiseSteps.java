/**
 * A static holder for two ints, noiseStepY and zoomStep, both starting at 0.
 */
public class NoiseSteps {
	public static int noiseStepY;
	public static int zoomStep;
}
