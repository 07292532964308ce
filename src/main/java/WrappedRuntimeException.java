public class WrappedRuntimeException {
	// Raw placed-object models by model id (+65536 when mirrored); the size is not known from the
	// uses.
	public static LoginCache rawModelCache = new LoginCache(64);
}
