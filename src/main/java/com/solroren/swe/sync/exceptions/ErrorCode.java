package com.solroren.swe.sync.exceptions;

import com.solroren.swe.sync.net.R;

/**
 * What went wrong in a sync, with the text that describes it to the user.
 */
public enum ErrorCode {
    Other(R.string.error_sync_other),
    AuthenticationRequired(R.string.error_sync_authentication_required),
    CertificateError(R.string.error_sync_certificate_error),
    FileDownload(R.string.error_sync_file_download),
    FileTooLong(R.string.error_sync_file_to_long),
    FirstSyncMainDbExists(R.string.error_sync_first_sync_main_db_exists),
    InvalidData(R.string.error_sync_invalid_data),
    LicenseException(R.string.error_sync_license_error),
    NotAuthorizedToDb(R.string.error_sync_not_authorized_db),
    NotImplementedSyncTask(R.string.error_sync_not_implemented_sync_task),
    RpcNoResponse(R.string.error_sync_rpc_no_response),
    SchemaNotFound(R.string.error_sync_schema_error),
    ServerError(R.string.error_sync_server_error),
    ServerNotFound(R.string.error_sync_server_not_found),
    TooManyFiles(R.string.error_sync_too_many_files),
    UnexpectedMessageType(R.string.error_sync_unexpected_message_type);

    public final int descId;

    ErrorCode(int descId) {
        this.descId = descId;
    }
}
