/*
 * Lets the user edit an archive comment, starting from the arccmt extra, and returns the new text
 * only when it differs. Loading a file through Browse replaces the text with the file's contents,
 * decoded with the first charset that detectEncoding accepts.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

public class InfoComment extends AppCompatActivity
{
  /**
   * Tries UTF-8, then UTF-16LE, then UTF-16BE, and returns the first one whose strict decoder
   * raises no error. Pure ASCII therefore comes back as UTF-8, and UTF-16BE is also returned when
   * no charset fits.
   */
  public static Charset detectEncoding(byte[] bytes) {
    Charset[] charsets = {StandardCharsets.UTF_8,
        StandardCharsets.UTF_16LE,
        StandardCharsets.UTF_16BE
    };

    for (Charset charset : charsets) {
      if (isValidEncoding(bytes, charset.name())) {
        return charset;
      }
    }

    return StandardCharsets.UTF_16BE;
  }

  public static boolean isValidEncoding(byte[] bytes, String encoding) {
    // newDecoder reports malformed input by throwing instead of replacing it, which is what makes
    // this a validity test.
    CharsetDecoder decoder = Charset.forName(encoding).newDecoder();
    try {
      decoder.decode(ByteBuffer.wrap(bytes));
      return true;
    } catch (CharacterCodingException e) {
      return false;
    }
  }

  public void btncancel_clicked(View view)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btnload_clicked(View view)
  {
    Intent i = new Intent(this, Browse.class);
    i.putExtra("browseflonly", false);
    i.putExtra("browsetitle", R.string.browse_for_comment);
    String browsesrc;
    if (ExFile.isScoped())
      browsesrc = ExFile.getScopedStartDir();
    else
      browsesrc = null;
    if (browsesrc == null)
      browsesrc = Environment.getExternalStorageDirectory().getAbsolutePath();
    i.putExtra("browsesrc", browsesrc);
    i.putExtra("browsenofolderonly", true);
    startActivityForResult(i, 3);
  }

  public void btnsave_clicked(View view)
  {
    String arccmt = ((EditText) findViewById(R.id.info_comment_text)).getText().toString();
    // An unchanged comment returns RESULT_CANCELED, so the caller gets no result to apply.
    if (arccmt.equals(getIntent().getStringExtra("arccmt")))
      setResult(RESULT_CANCELED);
    else
    {
      Intent r = new Intent();
      r.putExtra("arccmt", arccmt);
      setResult(RESULT_OK, r);
    }
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode,resultCode,data);
    switch(requestCode)
    {
      case 3:
        if (resultCode == RESULT_OK)
        {
          String res=data.getStringExtra("browseres");
          InputStream is = null;
          ByteArrayOutputStream os = null;
          try {
            is = new FileInputStream(new File(res));
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;

            // The size is checked before each 1024-byte write, so at most 200000 plus 1023 bytes
            // are read.
            while ((n = is.read(buffer)) != -1 && os.size() < 200000) {
              os.write(buffer, 0, n);
            }

            byte[] byteArray = os.toByteArray();
            Charset encoding = detectEncoding(byteArray);
            String content = new String(byteArray, encoding);

            ((EditText) findViewById(R.id.info_comment_text)).setText(content);
          }
          catch (IOException e) {
            // Any read failure shows an error box and leaves the current comment text as it was.
            MessageBox.show(this,0,StrF.st(R.string.error_title),String.format(StrF.st(R.string.error_arc_open),res),0);
          }
          finally {
            try {
              if (is != null)
                is.close();
            }
            catch (IOException e) {
            }
          }
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_comment);
    String arccmt = getIntent().getStringExtra("arccmt");
    ((EditText)findViewById(R.id.info_comment_text)).setText(arccmt);
  }
}
