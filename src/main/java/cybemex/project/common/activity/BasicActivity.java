package cybemex.project.common.activity;

/**
 * Base of the plain screens that need nothing beyond SafeActivity (e.g. the upgrade prompt).
 */
public class BasicActivity extends SafeActivity {
}
