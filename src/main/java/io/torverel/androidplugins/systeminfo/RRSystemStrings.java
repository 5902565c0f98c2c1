/*
 * Looks up a localized UI string by key from a table built into the code, picking the column for
 * the device's current language. GetKey is the only public entry point. It calls
 * GetCurrentLanguageIndex, which uses GetDeviceLanguageCode, to choose a column, and GetKeyRow to
 * split the matching table row. Nothing is cached, so the locale is read again and the table is
 * scanned and split again on every call. Unknown languages fall back to English, and unknown keys
 * return an empty string. Both cases are logged.
 */
package io.torverel.androidplugins.systeminfo;

import android.util.Log;

import java.util.Locale;

// Class for storing user accessible strings that can be localized. These are not marketing 
// strings but rather system strings that are shown to user via system dialogs etc.

public final class RRSystemStrings
{
  /**
   * The set of supported languages. Lookup depends on the position of each constant in
   * LANGUAGE_ORDER, not on the enum ordinal.
   */
  private enum LanguageCode
  {
    EN,
    FR,
    DE,
    ES,
    IT,
    RU,
    PT,
    KO,
    ZH,
    JA
  }

  /**
   * split() takes a regular expression, so the pipe must be escaped. A bare "|" is an empty
   * alternation and would split the text between every character.
   */
  private static final String SEPARATOR = "\\|";

  /**
   * Position i here maps to column i + 1 of every table row, because column 0 holds the key. The
   * order must match the column order of the table. Its length of 10 is also the expected
   * translation count in GetKey's check.
   */
  private static final LanguageCode[] LANGUAGE_ORDER = {LanguageCode.EN, LanguageCode.FR, LanguageCode.DE, LanguageCode.ES, LanguageCode.IT, LanguageCode.RU, LanguageCode.PT, LanguageCode.KO, LanguageCode.ZH, LanguageCode.JA};

  /**
   * Each entry is one row: the key, then ten translations separated by pipes, in LANGUAGE_ORDER
   * order. A translation must not contain a pipe, or the columns after it shift. The trailing pipe
   * on the last three rows adds no column, because split() drops trailing empty strings. Adding a
   * language means updating the enum, LANGUAGE_ORDER, GetDeviceLanguageCode and every row. A row
   * whose count differs from LANGUAGE_ORDER falls back to English. The %s placeholders are
   * returned as-is for the caller to format.
   */
  private static final String s_localizedSystemStrings[] = {
      "permission_title_storage|Storage permission|Accès au stockage|Speicherberechtigung|Premiso Almacenamiento|Permesso di memorizzazione|Разрешение на хранение|Permissão de Armazenamento|저장 허가|存储权限|ストレージ許可",
      "permission_text1_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied.|L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé.|Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Erlaubnis verweigert wird.|Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso.|È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato.|Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится.|É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada.|저장 허가는 게임의 설치를 완료하기위해 필요합니다. %s는 이 허가가 거절되면 론칭할 수 없습니다.|存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。|ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。",
      "permission_text2_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso. Para modificar los permisos, ve a Configuración/Aplicaciones/%s/Permisos.|È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|저장 허가는 게임의 설치를 완료하기위해 필요합니다. %s는 이 허가가 거절되면 론칭할 수 없습니다.허가를 수정하려면,설정/앱/%s/허가로 가십시오.|存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。想要更改权限，进入设置/应用/%s/权限。|ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。許可を変更するには、設定/アプリ/%s/で許可してください。",
      "permission_title_calls|Call permission|Accès aux appels|Anrufberechtigung|Permiso Teléfono|Permesso del telefono|Разрешение на звонки|Permissão de Chamadas|전화걸기 허가|呼叫权限|通話許可",
      "permission_text1_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied.|Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé.|Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird.|El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso.|È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso.|Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом.|Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada.|전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다.|出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。|安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。",
      "permission_text2_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso. Para modificar este permiso, ve a Configuración/Aplicaciones/%s/Permisos.|È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다.허가를 수정하려면,설정/앱/%s/허가로 가십시오.|出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。想要更改权限，进入设置/应用/%s/权限。|安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。許可を変更するには、設定/アプリ/%s/で許可してください。",
      "permission_title_contacts|Contacts permission|Accès aux contacts|Berechtigung für Kontakte|Permiso Contactos|Permesso dei contatti|Разрешение на использование контактов|Permissão de Contactos|연락처 허가|联系人权限|連絡許可",
      "permission_text1_contacts|It is preferable to enable the Contacts permission to fully experience the game with Play Games.|Il est préférable d\'autoriser l\'accès aux contacts afin de profiter pleinement du jeu avec Play Games.|Es wird empfohlen die Berechtigung für Kontakte zu aktivieren, damit du das Spiel mit Play Games vollständig erleben kannst.|Es preferible habilitar el permiso para ver contactos para tener la experiencia completa de Play Games.|È preferibile concedere il permesso dei Contatti per poter usufruire a pieno del gioco con Play Games.|Рекомендуется включить разрешение на использование контактов, чтобы воспользоваться всеми преимуществами игры в Play Games.|É preferível activar a permissão dos Contactos para uma experiência completa do jogo com Play Games.|Play Games으로완전히경험하기위해연락처허가를켜는것이선호됩니다.|我们建议启用联系人权限，从而充分体验Play Games上的游戏乐趣。|Play Gamesで全機能を利用するには連絡許可を有効にすることをおすすめします。",
      "permission_title_location|Location permission|Accès à la localisation|Standortberechtigung|Permiso Ubicación|Permesso di localizzazione|Разрешение на позиционирование|Permissão de Localização|위치 허가|位置权限|位置情報許可",
      "permission_text1_location|It is preferable to enable the Location permission to increase the chances of finding rewarded video ads.|Il est préférable d\'autoriser l\'accès à la localisation pour augmenter les chances de trouver des annonces vidéo récompensées.|Es wird empfohlen, die Standortberechtigung zu aktivieren, um die Chance zu erhöhen, dass belohnte Videowerbespots gefunden werden.|Es preferible habilitar el permiso Ubicación para aumentar las probabilidades de encontrar anuncios con recompensas.|È preferibile concedere il permesso di localizzazione per aumentare le possibilità di ricevere video pubblicitari premio.|Рекомедуется включить разрешение на позиционирование, чтобы увеличить вероятность нахождения видеообъявлений в качестве награды.|É preferível activar a permissão de Localização para aumentar as hipóteses de encontrar anúncios de recompensa.|수상을 받은 동영상 광고를 찾을 가능성을 증가시키기위해 위치 허가를 켜는 것이 선호됩니다.|我们建议启用位置权限，从而增加找到奖励视频广告的几率。|報酬ビデオ広告を見るチャンスを増やすため、位置情報許可を有効にすることをおすすめします。",
      "permission_button_closegame|CLOSE GAME|FERMER LE JEU|SPIEL SCHLIESSEN|CERRAR JUEGO|ESCI DAL GIOCO|ЗАКРЫТЬ ИГРУ|FECHAR JOGO|게임 닫기|关闭游戏|ゲームを閉じる",
      "permission_button_retry|RETRY|RECOMMENCER|ERNEUT VERSUCHEN|REINTENTAR|RIPROVA|ПОВТОРИТЬ|TENTAR NOVAMENTE|펠가죽|再次一次|リトライ",
      "permission_button_settings|SETTINGS|PARAMÈTRES|EINSTELLUNGEN|CONFIGURACIÓN|IMPOSTAZIONI|НАСТРОЙКИ|DEFINIÇÕES|설정|设置|設定",
      "permission_button_imsure|I’M SURE|JE SUIS SÛR(E)|ICH BIN MIR SICHER|ESTOY SEGURO|SONO SICURO|Я УВЕРЕН|TENHO A CERTEZA|확신해요|我确定|確かです",
      "permission_button_ok|OK|OK|OK|OK|OK|OK|OK|확인|好|OK",
      "consent_title|Important|Important|Wichtig|Importante|Importante|Важный|Importante|중대한|重要|重要|",
      "consent_message|By choosing Accept, I agree with the <a href=\\\"http://publisher.example/terms-of-service\\\">Terms of Service</a> and <a href=\\\"http://publisher.example/privacy\\\">Privacy Policy.</a>|En choisissant Accepter, je suis d'accord avec les <a href=\\\"http://publisher.example/terms-of-service\\\"> Conditions d'utilisation </a> et <a href = \\\"http: //publisher.example/privacy \\\"> Politique de confidentialité. </a>|Mit der Option Akzeptieren stimme ich den <a href=\\\"http://publisher.example/terms-of-service\\\"> Nutzungsbedingungen </a> und <a href = \\\"http: //publisher.example/privacy \\\"> Datenschutzrichtlinie. </a>|Al elegir Aceptar, acepto los <a href=\\\"http://publisher.example/terms-of-service\\\"> Términos de servicio </a> y <a href = \\\"http: //publisher.example/privacy \\\"> Política de privacidad. </a>|Scegliendo Accetta, sono d'accordo con le <a href=\\\"http://publisher.example/terms-of-service\\\"> Termini di servizio </a> e <a href = \\\"http: //publisher.example/privacy\\\"> Informativa sulla privacy. </a>|Выбрав Accept, я согласен с <a href=\\\"http://publisher.example/terms-of-service\\\"> Условия использования </a> и <a href = \\\"http: //publisher.example/privacy \\\"> Политика конфиденциальности. </a>|Ao escolher Aceitar, concordo com os <a href=\\\"http://publisher.example/terms-of-service\\\"> Termos de serviço </a> e <a href = \\\"http: //publisher.example/privacy \\\"> Política de Privacidade. </a>|동의를 선택하면 <a href=\\\"http://publisher.example/terms-of-service\\\"> 서비스 약관 <a href = \\\"http : //publisher.example/privacy \\\"> 개인 정보 취급 방침. </a>|通过选择接受，我同意<a href=\\\"http://publisher.example/terms-of-service\\\">服務條款</a>和<a href=\\\"http://publisher.example/privacy\\\">隐私政策。</a>|承認を選択すると、<a href=\\\"http://publisher.example/terms-of-service\\\">利用規約</a>と<a href = \\\"http：//publisher.example/privacy \\\">プライバシーポリシー</a>|",
      "consent_acceptBTN|Accept|Acceptez|Akzeptieren|Aceptar|Accetta|принимать|Aceitar|동의|接受|同意する|"
  };

  /**
   * Converts the device language into a zero-based position in LANGUAGE_ORDER by linear search. It
   * returns -1 only if GetDeviceLanguageCode yields a constant missing from LANGUAGE_ORDER. Every
   * constant is listed there now, so the result is currently always 0 to 9.
   */
  private static int GetCurrentLanguageIndex()
  {
    LanguageCode languageCode = GetDeviceLanguageCode();

    // Reference comparison with == is correct here, because each enum constant is a single
    // instance.
    for (int i = 0; i < LANGUAGE_ORDER.length; ++i)
    {
      if (LANGUAGE_ORDER[i] == languageCode)
      {
        return i;
      }
    }

    // GetKey turns this -1 into column 0 after its + 1, then redirects that case to English.
    return -1;
  }

  /**
   * Maps the language part of the JVM default locale onto a LanguageCode. The region and script
   * are ignored, so zh_CN and zh_TW both give ZH and pt_BR gives PT. Any unlisted language, for
   * example "nl", silently becomes EN.
   */
  private static LanguageCode GetDeviceLanguageCode()
  {
    // getLanguage() gives a lowercase ISO 639 code, which matches the lowercase literals below.
    // The equals() checks are case-sensitive. The default locale is read on every call, so a
    // locale change takes effect on the next lookup.
    String language = Locale.getDefault().getLanguage();

    if (language.equals("en"))
      return LanguageCode.EN;
    if (language.equals("fr"))
      return LanguageCode.FR;
    if (language.equals("es"))
      return LanguageCode.ES;
    if (language.equals("de"))
      return LanguageCode.DE;
    if (language.equals("it"))
      return LanguageCode.IT;
    if (language.equals("ru"))
      return LanguageCode.RU;
    if (language.equals("pt"))
      return LanguageCode.PT;
    if (language.equals("ko"))
      return LanguageCode.KO;
    if (language.equals("zh"))
      return LanguageCode.ZH;
    if (language.equals("ja"))
      return LanguageCode.JA;

    // Default to english
    return LanguageCode.EN;
  }

  /**
   * Returns the translation of key for the current device language. Column selection: device
   * language index + 1, with English (column 1) used when the language is unknown or the row has
   * the wrong column count. A missing key yields "" rather than null, so callers that format or
   * display the result do not hit a null reference.
   */
  public static String GetKey(String key)
  {
    // The + 1 skips the key column. For example, a German device gives DE at index 2, so langIdx
    // is 3 and row[3] is the German text.
    int langIdx = 1 + GetCurrentLanguageIndex();

    // If we can't find language use english as a preferred language
    if (langIdx == 0)
    {
      langIdx = 1;
    }

    // Looks up the row for the key. This re-scans and re-splits the table each time, so the cost
    // grows with the number of rows.
    String[] row = GetKeyRow(key);

    if (row != null)
    {
      // Sanity check: test that we have same number of languages we have in enumeration
      if (row.length - 1 == LANGUAGE_ORDER.length)
      {
        // A well-formed row has 11 columns (1 key + 10 languages), so langIdx, which ranges from 1
        // to 10, stays in bounds. The length check guards this index.
        return row[langIdx];
      } else
      {
        Log.i("gameplugin", "Language count and row count does not match! Defaulting to english ...");

        // Column 1 is English in every row. This fallback is reached when a row has fewer or more
        // pipes than expected, including a pipe inside a translation. It assumes the row has at
        // least two columns.
        return row[1];
      }
    } else
    {
      Log.i("gameplugin", "RRSystemStrings::Can't find key:" + key);

      // Callers cannot tell a missing key apart from a key whose text is empty. Only the log
      // records the difference.
      return "";
    }
  }

  /**
   * Scans the table in order and returns the split columns of the first row whose key column
   * exactly equals key (case-sensitive). With duplicate keys, the earlier row wins. It returns
   * null when no row matches, and GetKey handles that case.
   */
  private static String[] GetKeyRow(String key)
  {
    for (int i = 0; i < s_localizedSystemStrings.length; ++i)
    {
      // The whole row is split just to compare column 0. A new array is allocated for every row
      // checked until a match is found.
      String[] items = s_localizedSystemStrings[i].split(SEPARATOR);

      if (items[0].equals(key))
      {
        return items;
      }
    }

    return null;
  }
}
