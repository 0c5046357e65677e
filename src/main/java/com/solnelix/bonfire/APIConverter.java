/*
 * Converts between HTTP bodies and Java objects for Retrofit using Gson. Responses are decoded
 * with the charset named in their MIME type, or UTF-8 when there is no MIME type. Outgoing bodies
 * are chosen by the object's runtime type: a File becomes raw bytes with a detected MIME type, a
 * String becomes text, and anything else becomes Gson JSON in the configured encoding.
 */
package com.solnelix.bonfire;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * A {@link Converter} which uses GSON to read API responses and write JSON, String or file bodies.
 */
public class APIConverter implements Converter {
  private final Gson gson;
  /**
   * Used both to encode JSON bytes and to label their content type.
   */
  private String encoding;

  public APIConverter(Gson gson) {
    this(gson, "UTF-8");
  }

  public APIConverter(Gson gson, String encoding) {
    this.gson = gson;
    this.encoding = encoding;
  }

  @Override public APIResponse<?,?> fromBody(TypedInput body, Type type) throws ConversionException {
    String charset = "UTF-8";
    if (body.mimeType() != null) {
      charset = MimeUtil.parseCharset(body.mimeType());
    }
    InputStreamReader isr = null;
    try {
      isr = new InputStreamReader(body.in(), charset);
      // IO and parse failures are both rethrown as ConversionException, and the reader is closed
      // in every case.
      return gson.fromJson(isr, type);
    } catch (IOException e) {
      throw new ConversionException(e);
    } catch (JsonParseException e) {
      throw new ConversionException(e);
    } finally {
      if (isr != null) {
        try {
          isr.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  @Override public TypedOutput toBody(Object object) {
	  // automatically handle file / String / JSON based upon type
	  if (object instanceof File) {
		  try {
			  File file = (File)object;
			  byte[] file_byte = BonfireUtil.getBytesFromFile(file);
			  String mime_type = BonfireUtil.getMimeType(file.getAbsolutePath());
			  // An empty file or one with no MIME type is rejected. This AssertionError is an
			  // Error, not an Exception, so the catch below does not wrap it.
			  if (file_byte.length > 0 && mime_type != null && mime_type.length() > 0) {
				  return new FileTypedOutput(file_byte, mime_type, file.getName());
			  } else {
				  throw new AssertionError();
			  }
		  } catch (Exception e) {
			  // Read failures are wrapped in AssertionError, so toBody never throws a checked
			  // exception.
			  throw new AssertionError(e);
		  }
	  } else if (object instanceof String) {
		  return new TypedString((String)object);
	  } else {
		  try {
			  // Example: with the default encoding the body is labelled "application/json;
			  // charset=UTF-8".
			  return new JsonTypedOutput(gson.toJson(object).getBytes(encoding), encoding);
		  } catch (UnsupportedEncodingException e) {
			  throw new AssertionError(e);
		  }
	  }
  }

  /**
   * Holds already-serialised JSON, so length() is exact and writeTo just copies the bytes.
   */
  private static class JsonTypedOutput implements TypedOutput {
    private final byte[] jsonBytes;
    private final String mimeType;

    JsonTypedOutput(byte[] jsonBytes, String encode) {
      this.jsonBytes = jsonBytes;
      this.mimeType = "application/json; charset=" + encode;
    }

    @Override public String fileName() {
      return null;
    }

    @Override public String mimeType() {
      return mimeType;
    }

    @Override public long length() {
      return jsonBytes.length;
    }

    @Override public void writeTo(OutputStream out) throws IOException {
      out.write(jsonBytes);
    }
  }
  
  /**
   * Holds the whole file in memory, so length is its byte count and writeTo writes it in one call.
   */
  private static class FileTypedOutput implements TypedOutput {
    private final byte[] fileBytes;
    private final String mimeType;
    private final String fileName;

    FileTypedOutput(byte[] fileBytes, String mime_type, String fileName) {
      this.fileBytes = fileBytes;
      this.mimeType = mime_type;
      this.fileName = fileName;
    }

    @Override public String fileName() {
      return fileName;
    }

    @Override public String mimeType() {
      return mimeType;
    }

    @Override public long length() {
      return fileBytes.length;
    }

    @Override public void writeTo(OutputStream out) throws IOException {
      out.write(fileBytes);
    }
  }
}
