package ru.welbezo.app.ui;

/** One-argument lambda that forwards to the screen callback picked by {@code kind}. */
public final class ScreenLambda implements b2.c_2 {
    public final int kind;

    public ScreenLambda(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each branch casts the argument to the type its target expects. Kinds 0 and 2 need a
        // Long, kind 1 an ExcludeAppRow, and all others a G0.w_2. A mismatched argument throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                return AcornConnectionControlKt$AcornConnectionControl$1$1$1.invoke$lambda$0((Long) obj);
            case 1:
                return ExcludeAppsScreenKt.ExcludeAppsContent$lambda$27$lambda$25((ExcludeAppRow) obj);
            case 2:
                return HomeScreenKt$HomeScreen$4$1.invokeSuspend$lambda$1((Long) obj);
            case 3:
                return LoginScreenKt$LoginScreen$2.invoke$lambda$20$lambda$5$lambda$4((G0.w_2) obj);
            case 4:
                return LoginScreenKt$LoginScreen$2.invoke$lambda$20$lambda$7$lambda$6((G0.w_2) obj);
            case 5:
                return LoginScreenKt$LoginScreen$2.invoke$lambda$27$lambda$26$lambda$25((G0.w_2) obj);
            case 6:
                return LoginScreenKt$LoginScreen$2.invoke$lambda$8$lambda$14$lambda$13((G0.w_2) obj);
            case 7:
                return LoginScreenKt$LoginScreen$2.invoke$lambda$8$lambda$16$lambda$15((G0.w_2) obj);
            case 8:
                return LoginScreenKt$LoginScreen$2.invoke$lambda$8$lambda$18$lambda$17((G0.w_2) obj);
            case 9:
                return ProfileScreenKt$ProfileScreen$2$1.invoke$lambda$3((G0.w_2) obj);
            case 10:
                return SettingsScreenKt$SettingsScreen$6$1.invoke$lambda$0((G0.w_2) obj);
            case 11:
                return VpnDashboardKt$DashboardBrand$1.invoke$lambda$8$lambda$7((G0.w_2) obj);
            case 12:
                return AcornComponentsKt.AccountDangerField$lambda$28$lambda$27$lambda$26((G0.w_2) obj);
            case 13:
                return AcornComponentsKt.AppVersionLabel$lambda$9$lambda$8((G0.w_2) obj);
            case 14:
                return ExcludeAppsScreenKt.ExcludeAppsContent$lambda$20$lambda$12$lambda$11((G0.w_2) obj);
            case 15:
                return ExcludeAppsScreenKt.ExcludeAppsContent$lambda$20$lambda$17$lambda$16((G0.w_2) obj);
            case 16:
                return KitComponentsKt.KitCodeField$lambda$10$lambda$7$lambda$6((G0.w_2) obj);
            case 17:
                return SettingsScreenKt.PlanRowRow$lambda$21$lambda$13$lambda$12((G0.w_2) obj);
            case 18:
                return TermsScreenKt.invoke$lambda$39$lambda$24$lambda$23$lambda$22((G0.w_2) obj);
            case 19:
                return TermsScreenKt.invoke$lambda$40$lambda$27$lambda$26((G0.w_2) obj);
            case 20:
                return VpnConsentScreenKt.VpnConsentBody$lambda$17$lambda$10$lambda$9((G0.w_2) obj);
            case 21:
                return VpnConsentScreenKt.VpnConsentBody$lambda$9$lambda$4$lambda$3((G0.w_2) obj);
            default:
                return VpnDashboardKt.VpnDashboardScreen$lambda$36$lambda$33((G0.w_2) obj);
        }
    }
}
