/*
 * Integer identifiers grouped into two nested holders, StringIds and OtherIds, and read by name as
 * static fields.
 */
package cn.sytarex.c;

public final class ResourceIds {
	public static final class StringIds {
		public static final int action_cancel_setting = 2131623970;
		public static final int camera_permission = 2131624066;
		public static final int contact_open_app_info = 2131624135;
		public static final int des_guide_setting_permission = 2131624145;
		public static final int do_confirm = 2131624166;
		public static final int go_to_settings = 2131624258;
		public static final int recorder_permission = 2131624447;
		public static final int title_hint = 2131625018;
		public static final int title_open_app_info = 2131625019;
	}

	public static final class OtherIds {
		/**
		 * This field is assigned in the static block rather than inline, so it is not a constant
		 * variable: it cannot be a switch case label, and each read loads OtherIds at run time.
		 */
		public static final int orbit_framework_config;
		public static final int mozart = 2131558437;

		static {
			orbit_framework_config = 2131558438;
		}
	}
}
