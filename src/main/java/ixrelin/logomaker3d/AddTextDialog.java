package ixrelin.logomaker3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for the text of a new piece. OK returns it under "LOGoO TEXT", the key MainActivity reads.
 */
public class AddTextDialog extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_text);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String text = ((EditText) findViewById(R.id.logo_text)).getText().toString();
        setResult(RESULT_OK, new Intent().putExtra("LOGoO TEXT", text));
        finish();
    }
}
