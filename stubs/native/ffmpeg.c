/*
 * A plain stand-in of the camera SDK's native library libffmpeg. PEMSDK loads it before libPEMSDK
 * and never calls into it, so it is empty.
 */
