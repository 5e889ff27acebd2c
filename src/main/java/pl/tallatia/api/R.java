package pl.tallatia.api;

public final class R {
	private R() {}

	public static final class string {
		public final static int app_name = 0x7f10004e;

		private string() {}
	}
}
