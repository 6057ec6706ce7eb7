/*
 * Maps numeric result codes from the API to named constants, grouped as success, semi-normal
 * outcomes, and request or server errors. Each constant stores its int code, and fromCode reverses
 * the mapping.
 */
package jp.co.seltarel.petaco.net;

public enum ApiResultCode {

    /**
     * Non-negative codes mark success or semi-normal results, and every error code is negative.
     */
    Success(0),                             // 成功

    // 成功/準正常系
    AlreadyExist(100),                      // 既に存在している
    AlreadyInvite(110),                     // 既に招待済み

    // リクエストエラー
    CommonError(-1),                        // リクエストエラー
    NeedToInvalidateAuth(-400),             // 要認証情報失効
    InvalidHeader(-401),                    // ヘッダーにセットした値が不正
    InvalidSession(-402),                   // セッション情報不正
    InvalidParams(-403),                    // 不正なリクエストパラメータ
    InvalidEventAtParam(-4031),             // イベント日時パラメータ不正
    ExpiredError(-410),                     // 有効期限切れエラー
    ExpiredSession(-411),                   // セッション有効期限切れ
    MaxValueError(-420),                    // 最大値（値）エラー
    MaxBoardError(-421),                    // 最大値（ボード数）エラー
    MaxBoardMemberError(-422),              // 最大値（ボード参加者数）エラー
    ReactivateFailedError(-4221),           // Reactivate Failed
    ForbiddenAccess(-430),                  // アクセス禁止
    NotFoundError(-440),                    // 存在しないエラー
    RequiredAuthentication(-490),           // 要認証エラー
    RequiredUpgradeClient(-491),            // 要アップグレード
    RequiredActivateSession(-492),          // 要セッション有効化
    TargetUnderMaintenance(-503),           // メンテナンス中
    UnderMaintenance(-510),                 // メンテナンス中
    DuplicateRequest(-511),                 // 重複リクエスト
    /**
     * fromCode returns this for any int with no matching constant, so callers never get null. Its
     * own value, -999999, is also found by that search.
     */
    UNDEFINED(-999999),                     // 定義されていない
    InvalidUser(-1007),                     // ユーザーステータス不正
    UnknownError(-500),                     // システムエラー(サーバー内部エラー)

    Banned(-997),                           // 利用停止
    TooManyRequestAtATime(-30),             // リクエスト制限超過


    /**
     * システムエラー
     */
    ServerError(-501),
    InvalidInput(-600);


    private final int code;

    ApiResultCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Code値からResultCodeを取得
     * @return ResultCode
     */
    public static ApiResultCode fromCode(int targetCount) {
        // Searches values() in declaration order. The codes are all distinct, so the first match
        // is the only one: -4031 gives InvalidEventAtParam, and 42 falls through to UNDEFINED.
        for (ApiResultCode type: ApiResultCode.values()) {
            if (type.code == targetCount) {
                return type;
            }
        }
        return ApiResultCode.UNDEFINED;
    }

}
