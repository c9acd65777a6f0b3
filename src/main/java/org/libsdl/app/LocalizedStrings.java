/*
 * Stores every user-facing text as a six-element array ordered like LANGS, and keeps one shared
 * index, LANGUAGE_CONFIG, that picks the entry to show. setLanguageConfig maps a language code to
 * that index. systemLangIndex works out an index from the device's first preferred locale, but it
 * only returns the value and does not store it. get reads the current index from any of the arrays
 * and falls back to element 0 (zh-CN) when the entry is missing, empty or out of range. All
 * members are static, so the whole app shares one language setting.
 */
package org.libsdl.app;

/**
 * Holds no instance state; callers pass one of the arrays below to get rather than looking up text
 * by key.
 */
public class LocalizedStrings {

    // 多语言
    public static final String[] LANGS = {"zh-CN", "en", "es", "fr", "ja", "zh-TW"};
    /**
     * Index into LANGS and into every string array below; 0 is zh-CN and 5 is zh-TW. It is
     * volatile so a change made on one thread is seen by readers on other threads without locking.
     * It is public and can be written directly, and get copes with any value outside 0..5 by
     * returning element 0.
     */
    public static volatile int LANGUAGE_CONFIG = 0; // 当前语言索引

    // 设置语言（若和当前语言不一样，则返回true）
    public static boolean setLanguageConfig(String langCode) {
        // LANGS is itself a six-entry table in the same order, so passing it through get yields
        // the active code, e.g. "en" when the index is 1.
        String old = get(LANGS);
        // The match is exact and case-sensitive: "EN" is not "en", so it falls to the final else
        // and selects index 0. A null code also enters this branch, because old is never null and
        // old.equals(null) is false.
        if( !old.equals(langCode)) {
            // 设置新语言
            if(langCode == null)
                LANGUAGE_CONFIG = 0;
            else if(langCode.equals("zh-CN"))
                LANGUAGE_CONFIG = 0;
            else if(langCode.equals("en"))
                LANGUAGE_CONFIG = 1;
            else if(langCode.equals("es"))
                LANGUAGE_CONFIG = 2;
            else if(langCode.equals("fr"))
                LANGUAGE_CONFIG = 3;
            else if(langCode.equals("ja"))
                LANGUAGE_CONFIG = 4;
            else if(langCode.equals("zh-TW"))
                LANGUAGE_CONFIG = 5;
            else
                LANGUAGE_CONFIG = 0;
            // The result only says that the passed code differed from the active one, not that the
            // index moved. With zh-CN active, passing "de" leaves the index at 0 and still returns
            // true.
            return true;
        }
        // The code was already active, so nothing is written.
        return false;
    }

    // 获取系统语言索引（用来找到“LANGS”的匹配项）
    // 根据当前语言列表的对应语言名称，返回索引
    public static int systemLangIndex() {
        // Element 0 of the default LocaleList is the user's most preferred language, so later
        // preferences are never consulted.
        java.util.Locale locale = android.os.LocaleList.getDefault().get(0);
        // Lowercasing with Locale.ROOT keeps the comparison independent of locale-specific casing
        // rules. The underscore replace normalises a tag like "zh_CN" to the hyphen form that
        // LANGS uses.
        String tag = locale.toLanguageTag().replace('_', '-').toLowerCase(java.util.Locale.ROOT);
        int index = -1;
        // The exact match ignores case on both sides, so "zh-cn" matches LANGS[0]. A tag that
        // carries a script, such as "zh-hans-cn", does not match exactly and goes to the fallback
        // below.
        for(int i = 0; i < LANGS.length; i++) {
            if(tag.equals(LANGS[i].toLowerCase(java.util.Locale.ROOT))) {
                index = i;
                break;
            }
        }
        // In the fallback, Chinese is split into Traditional or Simplified by script or region.
        // For example "zh-hant-hk" gives 5 and "zh-hans-cn" gives 0. Any other language is reduced
        // to its base subtag.
        if(index < 0) {
            // 没找到完全匹配
            if(tag.startsWith("zh")) {
                // 中文进一步区分简/繁
                if(tag.contains("hant") || tag.endsWith("-tw") || tag.endsWith("-hk") || tag.endsWith("-mo"))
                    index = 5; // zh-TW
                else
                    index = 0; // zh-CN
            } else {
                // 基础语言略过国别变体（例如 en-US -> en）
                String base = tag.contains("-") ? tag.substring(0, tag.indexOf('-')) : tag;
                // The base is the text before the first hyphen: "en-us" gives "en" and index 1,
                // "ja-jp" gives 4. "de-de" gives "de", which reaches the final else and becomes
                // English (1).
                if("en".equals(base)) index = 1;
                else if("es".equals(base)) index = 2;
                else if("fr".equals(base)) index = 3;
                else if("ja".equals(base)) index = 4;
                // 其它语言：回退为英文
                else index = 1;
            }
        }
        // 最终兜底
        if( index < 0 ) index = 1; // en 作为默认
        // Every branch above assigns a value in 0..5, so the result is always a valid index into
        // LANGS.
        return index;
    }

    // 备注：字符串列表之间用“,”间隔换行，如过长则继续换行，看着清晰整洁
    public static final String[] acc_title = new String[] {
            "开启辅助功能", // "zh-CN",
            "Enable Accessibility", // "en",
            "Activar accesibilidad", // "es"
            "Activer l’accessibilité", // "fr"
            "アクセシビリティを有効にする", // "ja"
            "開啟輔助功能", // "zh-TW"
    };
    /**
     * Each array must keep exactly six entries in LANGS order. The trailing comma adds no element,
     * and a shorter array makes get return the zh-CN entry for the missing languages.
     */
    public static final String[] btn_cancel = new String[] {
            "取消", // "zh-CN",
            "Cancel", // "en",
            "Cancelar", // "es"
            "Annuler", // "fr"
            "キャンセル", // "ja"
            "取消", // "zh-TW"
    };
    public static final String[] btn_enable = new String[] {
            "去开启", // "zh-CN",
            "Enable", // "en",
            "Habilitar", // "es"
            "Activer", // "fr"
            "有効にする", // "ja"
            "去開啟", // "zh-TW"
    };

    /**
     * Title text for the screen-recording permission prompt; scr_msg at the next array holds the
     * matching body text for the same language index.
     */
    public static final String[] scr_title = new String[] {
            "录屏权限未授权", // "zh-CN",
            "Screen recording permission not granted", // "en",
            "Permiso de grabación de pantalla no concedido", // "es"
            "Autorisation d’enregistrement d’écran non accordée", // "fr"
            "録画権限が付与されていません", // "ja"
            "錄屏權限未授權", // "zh-TW"
    };
    public static final String[] scr_msg = new String[] {
            "需要录屏权限才能启动安卓被控，请前往授权。", // "zh-CN",
            "Screen recording permission is required to start remote control. Please authorize it.", // "en",
            "Se requiere permiso de grabación de pantalla para iniciar el control remoto. Por favor, autorícelo.", // "es"
            "L’autorisation d’enregistrement d’écran est nécessaire pour démarrer le contrôle à distance. Veuillez l’accorder.", // "fr"
            "リモート制御を開始するには録画権限が必要です。許可してください。", // "ja"
            "需要錄屏權限才能啟動安卓被控，請前往授權。", // "zh-TW"
    };

    /**
     * The zh-CN entry names the app in Chinese, while en uses the AskLink name and es, fr, ja and
     * zh-TW name no app, so the entries are not word-for-word matches.
     */
    public static final String[] acc_keybroad_msg = new String[] {
            "检测到您连接了键盘，为避免系统拦截快捷键，请前往设置中开启连连控的辅助功能权限，以确保键盘操作正常使用", // "zh-CN",
            "A keyboard is connected. To prevent the system from intercepting shortcuts, enable AskLink’s Accessibility permission in Settings.", // "en",
            "Se ha detectado un teclado. Para evitar que el sistema intercepte atajos, habilite el permiso de Accesibilidad en Ajustes.", // "es"
            "Un clavier est connecté. Activez l’autorisation Accessibilité dans les paramètres pour éviter l’interception des raccourcis.", // "fr"
            "キーボードが接続されています。ショートカットを防ぐには、設定でアクセシビリティ権限を有効にしてください。", // "ja"
            "偵測到您連接了鍵盤。請在設定中開啟輔助功能權限，以確保鍵盤操作正常。", // "zh-TW"
    };
    /**
     * These entries are full sentences ending in their own punctuation, so they can be shown as
     * the whole body text with nothing added.
     */
    public static final String[] acc_remote_msg = new String[] {
            "开启辅助功能可支持远程手势控制，例如点击、滑动、返回等操作，此权限仅用于被控模式下执行控制指令，不会采集任何隐私数据。", // "zh-CN",
            "Enabling Accessibility allows remote gesture control such as tap, swipe, and back. This permission is used only for executing control commands in controlled mode and does not collect any personal data.", // "en",
            "Al habilitar la función de accesibilidad se permite el control remoto por gestos como tocar, deslizar y retroceder. Este permiso solo se usa para ejecutar comandos de control en modo controlado y no recopila datos personales.", // "es"
            "L’activation de la fonction d’accessibilité permet le contrôle gestuel à distance (appui, glissement, retour). Cette autorisation est uniquement utilisée pour exécuter des commandes de contrôle en mode contrôlé et ne collecte aucune donnée personnelle.", // "fr"
            "アクセシビリティを有効にすると、タップ、スワイプ、戻るなどのリモートジェスチャー操作が可能になります。この権限は被制御モードでの操作実行のみに使用され、個人情報は収集しません。", // "ja"
            "啟用輔助功能可支援遠端手勢控制，例如點擊、滑動、返回等操作。此權限僅用於被控模式下執行控制指令，不會蒐集任何隱私資料。", // "zh-TW"
    };

    public static final String[] perm_title = new String[] {
            "权限申请", // "zh-CN",
            "Permission required", // "en",
            "Solicitud de permisos", // "es"
            "Demande d’autorisation", // "fr"
            "権限リクエスト", // "ja"
            "權限申請", // "zh-TW"
    };
    /**
     * The settings path is written inline with arrows in each language, so its wording must follow
     * the device's own settings labels for that language.
     */
    public static final String[] perm_camera_msg = new String[] {
            "在设置-应用-连连控-权限中开启相机权限，以正常使用扫码、身份认证等功能", // "zh-CN",
            "Enable camera permission in Settings → Apps → AskLink → Permissions to use scanning and identity verification.", // "en",
            "Active el permiso de cámara en Ajustes → Aplicaciones → AskLink → Permisos para usar el escaneo y la verificación de identidad.", // "es"
            "Activez l’autorisation de la caméra dans Paramètres → Applications → AskLink → Autorisations pour utiliser le scan et la vérification d’identité.", // "fr"
            "設定 → アプリ → AskLink → 権限 でカメラ権限を有効にし、スキャンや認証を利用してください。", // "ja"
            "在設定 → 應用程式 → 連連控 → 權限 中開啟相機權限，以正常使用掃碼、身分驗證等功能", // "zh-TW"
    };
    /**
     * This is the longest message set; the zh-TW path contains a double space before its arrow,
     * and it is kept as written.
     */
    public static final String[] perm_audio_msg = new String[] {
            "在 设置 → 应用 → 连连控 → 权限 中开启【麦克风/录音】权限，以正常使用通话、语音输入和录屏/系统声音捕获功能（如适用）。", // "zh-CN",
            "Enable the Microphone (Record Audio) permission in Settings → Apps → AskLink → Permissions to use calls, voice input, and screen/system audio capture (where supported).", // "en",
            "Active el permiso de Micrófono (Grabar audio) en Ajustes → Aplicaciones → AskLink → Permisos para usar llamadas, entrada de voz y la captura de audio de pantalla/sistema (cuando esté disponible).", // "es"
            "Activez l’autorisation Microphone (Enregistrer l’audio) dans Paramètres → Applications → AskLink → Autorisations pour utiliser les appels, la saisie vocale et la capture audio de l’écran/système (si pris en charge).", // "fr"
            "設定 → アプリ → AskLink → 権限 で【マイク／録音】権限を有効にし、通話・音声入力・画面／システム音声のキャプチャ（対応端末のみ）を利用してください。", // "ja"
            "在 設定 → 應用程式  → 連連控 → 權限 中開啟【麥克風／錄音】權限，以正常使用通話、語音輸入與錄影／系統聲音擷取功能（如適用）。", // "zh-TW"
    };

    // 录屏权限失效
    public static final String[] reCap_title = new String[] {
            "屏幕录制权限已失效", // "zh-CN",
            "Screen recording permission expired", // "en",
            "El permiso de grabación de pantalla ha expirado", // "es"
            "L’autorisation d’enregistrement d’écran a expiré", // "fr"
            "画面録画の権限が無効になりました", // "ja"
            "螢幕錄製權限已失效", // "zh-TW"
    };
    /**
     * Body text paired with reCap_title. It differs from scr_msg by asking the user to authorise
     * again rather than for the first time.
     */
    public static final String[] reCap_msg = new String[] {
            "需要重新开启屏幕录制权限才能继续远程控制，请前往授权。", // "zh-CN",
            "Screen recording permission is required to continue remote control. Please authorize it again.", // "en",
            "Se requiere el permiso de grabación de pantalla para continuar con el control remoto. Por favor, vuelva a autorizarlo.", // "es"
            "L’autorisation d’enregistrement d’écran est requise pour poursuivre le contrôle à distance. Veuillez l’accorder de nouveau.", // "fr"
            "リモート操作を継続するには画面録画の権限が必要です。再度許可してください。", // "ja"
            "需要重新開啟螢幕錄製權限才能繼續遠端控制，請前往授權。", // "zh-TW"
    };
    /**
     * btn_stopCap and btn_reCap are the two action labels that go with the reCap title and
     * message.
     */
    public static final String[] btn_stopCap = new String[] {
            "结束录屏", // "zh-CN",
            "Stop recording", // "en",
            "Detener grabación", // "es"
            "Arrêter l’enregistrement", // "fr"
            "録画を終了", // "ja"
            "結束錄影", // "zh-TW"
    };
    public static final String[] btn_reCap = new String[] {
            "重新授权", // "zh-CN",
            "Re-authorize", // "en",
            "Volver a autorizar", // "es"
            "Réautoriser", // "fr"
            "再度許可", // "ja"
            "重新授權", // "zh-TW"
    };

    // 通知栏保活相关
    public static final String[] notif_remote_title = new String[] {
            "正在进行远程连接", // "zh-CN",
            "Remote connection in progress", // "en",
            "Conexión remota en curso", // "es"
            "Connexion à distance en cours", // "fr"
            "リモート接続中", // "ja"
            "正在進行遠端連線", // "zh-TW"
    };
    /**
     * These are short status phrases with no final punctuation, to suit a one-line notification
     * text.
     */
    public static final String[] notif_remote_text = new String[] {
            "保持连接稳定中", // "zh-CN",
            "Maintaining connection", // "en",
            "Manteniendo la conexión", // "es"
            "Connexion en cours", // "fr"
            "接続を維持中", // "ja"
            "保持連線穩定中", // "zh-TW"
    };
    public static final String[] notif_cap_title = new String[] {
            "应用正在后台运行", // "zh-CN",
            "App running in background", // "en",
            "Aplicación en segundo plano", // "es"
            "Application en arrière-plan", // "fr"
            "バックグラウンドで実行中", // "ja"
            "應用正在背景執行", // "zh-TW"
    };
    /**
     * notif_cap_text mentions only the screen, while notif_pro_text below mentions screen and
     * audio; the choice between them is made outside this class.
     */
    public static final String[] notif_cap_text = new String[] {
            "进行屏幕捕获中", // "zh-CN",
            "Screen capturing", // "en",
            "Capturando pantalla", // "es"
            "Capture d’écran en cours", // "fr"
            "画面キャプチャ中", // "ja"
            "進行螢幕擷取中", // "zh-TW"
    };
    public static final String[] notif_pro_text = new String[] {
            "正在捕获屏幕和声音", // "zh-CN",
            "Capturing screen and audio", // "en",
            "Capturando pantalla y audio", // "es"
            "Capture d’écran et audio en cours", // "fr"
            "画面と音声をキャプチャ中", // "ja"
            "進行螢幕與音訊擷取中", // "zh-TW"
    };
    /**
     * The title and text of this pair tell the user to tap the notification to grant capture
     * permission again.
     */
    public static final String[] notif_capOnStop_title = new String[] {
            "屏幕录制已被中断", // "zh-CN",
            "Screen recording interrupted", // "en",
            "Grabación de pantalla interrumpida", // "es"
            "L’enregistrement d’écran a été interrompu", // "fr"
            "画面録画が中断されました", // "ja"
            "螢幕錄影已中斷", // "zh-TW"
    };
    public static final String[] notif_capOnStop_text = new String[] {
            "点击通知重新授权录屏权限", // "zh-CN",
            "Tap to re-authorize screen capture permission", // "en",
            "Toque para volver a autorizar el permiso de captura de pantalla", // "es"
            "Touchez pour réautoriser l’autorisation de capture d’écran", // "fr"
            "通知をタップして画面録画の権限を再許可してください", // "ja"
            "點擊通知以重新授權螢幕擷取權限", // "zh-TW"
    };
    /**
     * Description text for a notification channel, in the user's language at the time the text is
     * read.
     */
    public static final String[] channel_desc = new String[] {
            "用于保活和屏幕捕获的前台服务通道", // "zh-CN",
            "Foreground channel for keep-alive and screen capture", // "en",
            "Canal de servicio en primer plano para mantener vivo y capturar pantalla", // "es"
            "Canal de service au premier plan pour le maintien en activité et la capture d’écran", // "fr"
            "画面キャプチャとキープアライブ用の前景チャネル", // "ja"
            "用於保活和螢幕擷取的前台服務通道", // "zh-TW"
    };

    // Toast
    public static final String[] toast_acc_ok = new String[] {
            "已成功开启辅助功能", // "zh-CN",
            "Accessibility enabled", // "en",
            "Accesibilidad habilitada", // "es"
            "Accessibilité activée", // "fr"
            "アクセシビリティが有効になりました", // "ja"
            "已成功開啟輔助功能", // "zh-TW"
    };
    /**
     * Toast texts come in ok/fail pairs with the same index order, one pair for accessibility and
     * one for overlay permission.
     */
    public static final String[] toast_acc_fail = new String[] {
            "开启辅助功能失败", // "zh-CN",
            "Failed to enable accessibility", // "en",
            "Error al habilitar la accesibilidad", // "es"
            "Échec de l’activation de l’accessibilité", // "fr"
            "アクセシビリティを有効にできませんでした", // "ja"
            "開啟輔助功能失敗", // "zh-TW"
    };
    public static final String[] toast_overlay_ok = new String[] {
            "已成功开启悬浮窗权限", // "zh-CN",
            "Overlay permission enabled", // "en",
            "Permiso de superposición habilitado", // "es"
            "Autorisation de superposition activée", // "fr"
            "オーバーレイ表示の許可を有効にしました", // "ja"
            "已成功開啟懸浮窗權限", // "zh-TW"
    };
    /**
     * Failure message for the overlay permission; paired with toast_overlay_ok.
     */
    public static final String[] toast_overlay_fail = new String[] {
            "开启悬浮窗权限失败", // "zh-CN",
            "Failed to enable overlay permission", // "en",
            "Error al habilitar el permiso de superposición", // "es"
            "Échec de l’activation de l’autorisation de superposition", // "fr"
            "オーバーレイ表示の許可を有効にできませんでした", // "ja"
            "開啟懸浮窗權限失敗", // "zh-TW"
    };

    // 支付结果
    public static final String[] pay_success = new String[] {
            "支付成功", // "zh-CN",
            "Payment successful", // "en",
            "Pago realizado con éxito", // "es"
            "Paiement réussi", // "fr"
            "支払い成功", // "ja"
            "支付成功", // "zh-TW"
    };
    /**
     * The three payment results share one layout. The zh-CN and zh-TW entries are identical in
     * pay_success, which is allowed, since get never treats a repeated entry as missing.
     */
    public static final String[] pay_failure = new String[] {
            "支付失败", // "zh-CN",
            "Payment failed", // "en",
            "Pago fallido", // "es"
            "Échec du paiement", // "fr"
            "支払い失敗", // "ja"
            "支付失敗", // "zh-TW"
    };
    public static final String[] pay_cancel = new String[] {
            "支付取消", // "zh-CN",
            "Payment cancelled", // "en",
            "Pago cancelado", // "es"
            "Paiement annulé", // "fr"
            "支払い取消", // "ja"
            "支付取消", // "zh-TW"
    };
    /**
     * Each entry ends with its own colon, plus a trailing space in the Latin-script languages, so
     * text joined straight after it needs no separator. The French entry keeps a space before the
     * colon, as French typography requires.
     */
    public static final String[] kb_prefix = new String[] {
            "检测到外接设备：", // "zh-CN",
            "External device detected: ", // "en",
            "Dispositivo externo detectado: ", // "es"
            "Périphérique externe détecté : ", // "fr"
            "外部デバイスを検出しました：", // "ja"
            "偵測到外接裝置：", // "zh-TW"
    };

    /**
     * Despite the cancel name, every entry reads "View Only" in its language.
     */
    public static final String[] btn_remote_cancel = new String[] {
            "仅查看", // "zh-CN",
            "View Only", // "en",
            "Solo ver", // "es"
            "Affichage uniquement", // "fr"
            "表示のみ", // "ja"
            "僅檢視", // "zh-TW"
    };

    // 欢迎弹窗（用户协议/隐私策略）
    public static final String[] txt_agreement_privacy = new String[] {
            "用户协议与隐私政策", // "zh-CN",
            "User Agreement & Privacy Policy", // "en",
            "Acuerdo de usuario y política de privacidad", // "es"
            "Accord utilisateur et politique de confidentialité", // "fr"
            "利用規約とプライバシーポリシー", // "ja"
            "使用者協議與隱私政策", // "zh-TW"
    };
    /**
     * The disagree and agree labels are ordered to match each other for the welcome dialog
     * buttons.
     */
    public static final String[] txt_disagree = new String[] {
            "不同意并退出", // "zh-CN",
            "Disagree and exit", // "en",
            "No aceptar y salir", // "es"
            "Refuser et quitter", // "fr"
            "同意しないで終了", // "ja"
            "不同意並退出", // "zh-TW"
    };
    public static final String[] txt_agree = new String[] {
            "同意并继续", // "zh-CN",
            "Agree and continue", // "en",
            "Aceptar y continuar", // "es"
            "Accepter et continuer", // "fr"
            "同意して続行", // "ja"
            "同意並繼續", // "zh-TW"
    };
    /**
     * The "\n\n" puts a blank line between the two paragraphs. Each quoted title here matches the
     * same-language entries in dlg_agreement and dlg_privacy character for character, so a search
     * for those strings within this text finds them.
     */
    public static final String[] dlg_welcome = new String[] {
            "欢迎使用连连控！为保障您的权益，请在使用前仔细阅读并同意《用户协议》和《隐私政策》。\n\n您点击下方按钮表示已阅读并接受以上内容。", // "zh-CN",
            "Welcome to AskLink! Please read and agree to the “User Agreement” and “Privacy Policy” before use.\n\nBy clicking below, you confirm acceptance.", // "en",
            "¡Bienvenido a AskLink! Lea y acepte el “Acuerdo de usuario” y la “Política de privacidad” antes de usar.\n\nAl hacer clic abajo, confirma su aceptación.", // "es"
            "Bienvenue sur AskLink ! Veuillez lire et accepter l’« Accord utilisateur » et la « Politique de confidentialité » avant utilisation.\n\nEn cliquant ci-dessous, vous confirmez votre accord.", // "fr"
            "AskLinkへようこそ！利用前に「利用規約」と「プライバシーポリシー」をお読みの上、同意してください。\n\n下のボタンをクリックすると同意したことになります。", // "ja"
            "歡迎使用連連控！請在使用前仔細閱讀並同意《使用者協議》和《隱私政策》。\n\n您點擊下方按鈕表示已接受以上內容。", // "zh-TW"
    };
    /**
     * Each entry includes the language's own quote marks (《》, “”, « », 「」). This is what makes it
     * a substring of the matching dlg_welcome entry, so changing the quotes in only one array
     * would break that match.
     */
    public static final String[] dlg_agreement = new String[] {
            "《用户协议》", // "zh-CN",
            "“User Agreement”", // "en",
            "“Acuerdo de usuario”", // "es"
            "« Accord utilisateur »", // "fr"
            "「利用規約」", // "ja"
            "《使用者協議》", // "zh-TW"
    };
    /**
     * Same rule as dlg_agreement: keep each entry identical to the quoted policy title inside
     * dlg_welcome for that language.
     */
    public static final String[] dlg_privacy = new String[] {
            "《隐私政策》", // "zh-CN",
            "“Privacy Policy”", // "en",
            "“Política de privacidad”", // "es"
            "« Politique de confidentialité »", // "fr"
            "「プライバシーポリシー」", // "ja"
            "《隱私政策》", // "zh-TW"
    };
    /**
     * These are bare titles with no quote marks. The es, fr and zh-TW wording here differs from
     * dlg_agreement, so the two arrays cannot be swapped for each other.
     */
    public static final String[] agreement_web_title = new String[] {
            "用户协议", // "zh-CN",
            "User Agreement", // "en",
            "Términos de uso", // "es"
            "Conditions d’utilisation", // "fr"
            "利用規約", // "ja"
            "使用者條款", // "zh-TW"
    };
    /**
     * Bare policy titles; the zh-TW entry uses a different term from dlg_privacy's 隱私政策.
     */
    public static final String[] privacy_web_title = new String[] {
            "隐私政策", // "zh-CN",
            "Privacy Policy", // "en",
            "Política de privacidad", // "es"
            "Politique de confidentialité", // "fr"
            "プライバシーポリシー", // "ja"
            "隱私權政策", // "zh-TW"
    };

    // ------------------------- 工具方法 ----------------------------
    // 按当前语言取文本，为空或越界时回退到第一项（zh-CN）
    public static String get(String[] langStrings) {
        // Catching Throwable also covers an index out of range, such as a negative value or 6
        // against a six-entry array. Control then drops to element 0 after the catch.
        try {
            String langStr = langStrings[LANGUAGE_CONFIG];
            // A null or empty entry counts as missing. For example, with index 3 and "" stored
            // there, the zh-CN entry is returned instead.
            if(langStr != null && !langStr.isEmpty())
                return langStr;
            // Element 0 is the zh-CN slot in every array, so Simplified Chinese is the fallback
            // text.
            return langStrings[0];
        }
        catch (Throwable ex) { }
        // Reached only after an exception inside the try; it gives the same zh-CN fallback as the
        // normal path.
        return langStrings[0];
    }
}
