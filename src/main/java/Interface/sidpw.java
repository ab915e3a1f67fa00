/*
 * Asks for a password in a masked field, reports the outcome through ReadyListener, then closes.
 * Login passes true with the typed text, and the Cancel button passes false with an empty string.
 */
package Interface;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dk.quarevan.scadaclient.R;

public class sidpw extends Dialog {
    Context m_context;

    EditText m_Password;

    private ReadyListener m_readyListener;

    public sidpw(Context context, ReadyListener readyListener) {
        super(context);
        m_context = context;
        m_readyListener = readyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidpw);
        setTitle(m_context.getString(R.string.login) + ":");
        // Cancelling with the back key closes the dialog without calling the ready listener. Only
        // the two buttons report.
        setCancelable(true);

        m_Password = (EditText) findViewById(R.id.login_password);
        m_Password.setText("");
        // The transformation masks the characters on screen only. The text itself is returned
        // unchanged.
        m_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());

        final Button btnLogin = (Button) findViewById(R.id.button_login);
        btnLogin.setOnClickListener(new LoginListener());
        final Button btnCancel = (Button) findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new CancelListener());
    }

    private class CancelListener implements View.OnClickListener {
        public void onClick(View v) {
            m_readyListener.ready(false, "");
            dismiss();
        }
    }

    private class LoginListener implements View.OnClickListener {
        public void onClick(View v) {
            // The listener is called before dismiss, with the field's text converted to a String.
            m_readyListener.ready(true, String.valueOf(m_Password.getText()));
            dismiss();
        }
    }

    public interface ReadyListener {
        void ready(boolean ready, String password);
    }
}
