package game.syronor.sendmail;

public final class R {
	private R() {
	}

	public static final class string {
		private string() {
		}

		public static int sm_button_cancel = 2131689697;
		public static int sm_button_faq = 2131689698;
		public static int sm_button_inquiry = 2131689699;
		public static int sm_dialog_body = 2131689700;
		public static int sm_dialog_title = 2131689701;
		public static int sm_faq_url = 2131689702;
		public static int sm_mail_body = 2131689703;
		public static int sm_version = 2131689704;
	}
}
