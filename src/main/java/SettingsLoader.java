public class SettingsLoader {
}
