/*
 * Builds OkHttp multipart parts for uploads. The four-argument constructor immediately wraps one
 * file under a form field name, getMultipartBodyForImage builds a resized-image part, and
 * getRequestBody wraps plain text fields. Both part builders store their result in the same body
 * field that getMultipart returns.
 */
package com.cyvivia.kakh.utils;

import com.cyvivia.kakh.utils.interfaces.FileUploadCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultiPart {

  private MultipartBody.Part body;
  private String name;
  private String filePath;
  private FileUploadCallback uploadCallback;
  private RequestBody requestBody;
  private String fileType;


  public MultiPart() {

  }

  public MultiPart(String name, String filePath, String fileType, FileUploadCallback callback) {
    this.name = name;
    this.filePath = filePath;
    this.fileType = fileType;
    this.uploadCallback = callback;

    createMultipartFile();
  }

  private void createMultipartFile() {
    File file = new File(filePath);
    RequestBody fileRequestBody;

    // Only image messages go through ProgressRequestBody, which receives the callback. Other types
    // are sent as plain file bodies with no progress reporting.
    if (fileType.equals(Const.MESSAGE_TYPE_IMAGE)) {
      fileRequestBody = new ProgressRequestBody(file, fileType, uploadCallback);
    } else {
      fileRequestBody = RequestBody.create(MediaType.parse(fileType), file);
    }
    try {
      // The file name is URL-encoded in UTF-8, so "my photo.jpg" is sent as "my+photo.jpg". If
      // encoding threw, body would stay unset and getMultipart would return null.
      body = MultipartBody.Part.createFormData(name, URLEncoder.encode(file.getName(), "utf-8"), fileRequestBody);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  public MultipartBody.Part getMultipart() {
    return body;
  }

  public MultipartBody.Part getMultipartBodyForImage(String path) {
    File imageFile = new File(path);
    byte[] resizedImage;
    ResizeImage resizeImage = new ResizeImage();
    RequestBody requestBody;

    resizedImage = resizeImage.getResizedImage(path, 900);
    requestBody = RequestBody.create(MediaType.parse("image"), resizedImage);

    try {
      // The part is sent under the array-style field name "images[]" and overwrites body, so
      // getMultipart afterwards returns this image part.
      body = MultipartBody.Part.createFormData("images[]", URLEncoder.encode(imageFile.getName(), "utf-8"), requestBody);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return body;
  }

  public RequestBody getRequestBody(String param) {
    return RequestBody.create(
      MediaType.parse("multipart/form-data"), param);
  }

}
