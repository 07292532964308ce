public class FilterState {

	public static int privateFilter;
}
