/*
 * Gates entry to the next screen behind a code check. When the view is built, codeField is filled
 * with the device serial from AppPrefs. The copy button puts that field's text on the clipboard,
 * and the link button opens a fixed web address. The confirm button compares the text typed into
 * inputField against AppPrefs.matchesDeviceHash. A match records the result with
 * AppPrefs.setSecurityOk, starts NextActivity and finishes the hosting activity; a mismatch only
 * shows a short toast and leaves the screen as it is.
 */
package app.busstop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.api.AppPrefs;

import com.example.hotaru.tashtrans.NextActivity;
import com.example.hotaru.tashtrans.R;

/**
 * Using the {@link CodeEntryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CodeEntryFragment extends Fragment {

    private Button confirmButton;
    /**
     * Holds the device serial for the user to copy; the copy listener reads its current text, so
     * anything edited into the field is what gets copied.
     */
    private EditText codeField;
    /**
     * Receives the code the user types; it is read only when the confirm button is pressed.
     */
    private EditText inputField;

    public CodeEntryFragment() {
    }

    public static CodeEntryFragment newInstance() {
        CodeEntryFragment fragment = new CodeEntryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_code, container, false);
        confirmButton = (Button) rootView.findViewById(R.id.confirmButton);
        Button btnLink = (Button) rootView.findViewById(R.id.telegramButton);
        Button btnCopy = (Button) rootView.findViewById(R.id.copyButton);
        codeField = (EditText) rootView.findViewById(R.id.codeInput);
        inputField = (EditText) rootView.findViewById(R.id.CodeEnter);

        // Filled on every view creation, so a recreated view shows the serial from AppPrefs again.
        codeField.setText(AppPrefs.getDeviceSerial());

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = inputField.getText().toString();
                // The raw field text, even an empty one, is passed as is; whether it matches is
                // decided entirely by AppPrefs.matchesDeviceHash.
                if (AppPrefs.matchesDeviceHash(value)) {
                    // Written through requireContext(), which throws if the fragment is no longer
                    // attached when the click arrives.
                    AppPrefs.setSecurityOk(requireContext(), true);

                    Intent i = NextActivity.createIntent(getActivity());
                    // CLEAR_TOP drops activities above an existing NextActivity in its task, and
                    // NEW_TASK starts it in a task of its own affinity.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    // Finishing the host removes the code screen from the back stack, so Back from
                    // NextActivity does not return here.
                    getActivity().finish();
                } else {
                    Toast.makeText(requireContext(), "Неверно", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // open link
        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://t.me/example_bot");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // copy
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries whatever codeField shows now, not a fresh read of the serial.
                ClipData clip = ClipData.newPlainText("textlabel", codeField.getText().toString());
                clipboard.setPrimaryClip(clip);
            }
        });

        return rootView;
    }

}
