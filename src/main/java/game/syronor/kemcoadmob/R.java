package game.syronor.kemcoadmob;

public final class R {
	
	private R() {}
	
	public static final class id {
		private id() {}
		
		public static int progressBarLayout = 2131296406;
		public static int consent_webview = 2131296340;
	}

	public static final class layout {
		private layout() {}

		public static int ump_activity = 2131492925;
	}

	public static final class string {
		private string() {}

		public static int kemcoadmob_version = 2131689670;
		public static int err_not_access_title = 2131689536;
		public static int err_not_access = 2131689535;
		public static int err_ump_not_access_title = 2131689540;
		public static int err_ump_not_access = 2131689539;
		public static int err_ump_Failure_title = 2131689538;
		public static int err_ump_Failure = 2131689537;
		public static int ump_end_button = 2131689709;
	}

	public static final class style {
		private style() {}

		public static int AdInspectorActivityTheme = 2131755008;
	}


}
