/*
 * Sends Tcl scripts to a running Tau process over a short-lived loopback TCP socket, opening one
 * connection per command and closing it afterwards. The port comes from RAXSession. When the port
 * holds the error value -1, Handshaker is asked to start Tau, and the connect loop polls the
 * session until a port appears. The public send methods call connectToTau, write one line, flush,
 * and then call disconnectFromTau, which clears the shared socket and stream fields so the next
 * call starts fresh. If connecting fails while a port is still recorded, sendCommandToTau resets
 * the Handshaker and retries once through the private overload, which forces a new launch.
 */
package com.torlavex.tauintegration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Class to establish a new connection to Tau, send commands and break connection.
 * It is forwarding generated scripts.
 */

public class TauRemoteAccess {

        // singelton instance
        private static TauRemoteAccess tRAX = null;

        private TauRemoteAccess() {
        }

        /**
         * Lazily creates the single instance on the first call, so the connection fields below are
         * shared by every caller.
         */
        public static TauRemoteAccess getInstance()
        {
                if (tRAX == null) { tRAX = new TauRemoteAccess(); }
                return tRAX;
        }

        /**
         * Sentinel for no known port: the same -1 that RAXSession is set to when the user stops
         * retrying, and that launchTauWithParameters tests.
         */
        private int RAXERROR = -1;
        private int nTauRAXPort = RAXERROR; // Port used for socket connection
        private String strTauServer = "127.0.0.1"; 
        private Socket TauRAXsocket = null; 
        /**
         * The reader and writer wrap the socket streams as UTF-8. They are non-null only between a
         * successful connectToTau and the following disconnectFromTau.
         */
        BufferedReader in = null;
        PrintWriter out = null;
        private int N_MAX_ATTEMPTS = 5; // Maximum number of retries to establish connection

        /**
         * Starts Tau through the Handshaker singleton and always returns true; the port Tau
         * listens on is picked up later by polling RAXSession.
         */
        private boolean launchTau() {
                handshaker = com.torlavex.tauintegration.Handshaker.getInstance();
                handshaker.initiate();
                return true;
        }

        /**
         * A field rather than a local so that the dialog runnable below can reset it to 0 and
         * grant another round of tries.
         */
        int nAttempts = 0;
        private boolean connectToTau() {
                nAttempts = 0;
                // The port is read once up front; -1 means no Tau is known, so a launch is
                // requested before polling starts.
                if ((nTauRAXPort = RAXSession.getInstance().getTauListeningPort())==RAXERROR) {
                        launchTau();
                }
                // The loop runs only while no socket is held. Example: with no port yet, each try
                // sleeps 5000 ms and rereads the port, so five misses take about 25 seconds before
                // the user is asked whether to keep trying.
                while (TauRAXsocket==null && nAttempts < N_MAX_ATTEMPTS) {
                    nAttempts++;
                    EclipseRemoteAccess.getInstance().logg( "\n Connecting to Tau: "+nTauRAXPort+" \n");
                    try {
                        if (nTauRAXPort != RAXERROR) {
                            TauRAXsocket = new Socket(InetAddress.getByName(strTauServer), nTauRAXPort); // initialize socket
                            in = new BufferedReader(new InputStreamReader(TauRAXsocket.getInputStream(), "UTF-8"));
                            out = new PrintWriter(new OutputStreamWriter(TauRAXsocket.getOutputStream(), "UTF-8"));
                            EclipseRemoteAccess.getInstance().logg("Connection established \n");
                            return true;
                        } else {
                            Thread.sleep(5000);
                            RAXSession raxSession = RAXSession.getInstance();
                            nTauRAXPort = raxSession.getTauListeningPort(); // get "Tau" port to connect to
                        }
                    } catch (Exception ge) {
                        // Any exception, such as a refused connection, ends the attempt at once
                        // with false instead of counting toward the retries.
                        System.out.println("ERROR in connect to Tau: "+ge);
                        EclipseRemoteAccess.getInstance().logg("ERROR:"+ge+"  \n");
                        return false; // no connection
                    }
                    // After the fifth try the question is shown on the UI thread with syncExec,
                    // which blocks this thread until the user answers. Yes resets the counter, so
                    // the loop runs five more tries. No stores -1 as the port; the loop then ends
                    // because the counter stays at 5, and the caller can see that the user gave
                    // up.
                    if (nAttempts == N_MAX_ATTEMPTS) {
                            Display.getDefault().syncExec(new Runnable(){
                                    public void run() {
                                            if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                                                            "Tau integration Plug-in","Having problem connecting to Tau. Continue trying?")) {
                                                    TauRemoteAccess.getInstance().nAttempts = 0;
                                            } else {
                                                    RAXSession.getInstance().setTauListeningPort(RAXERROR);
                                            }
                                    }
                            });
                    }
                }
                return false;
        }

        /**
         * Closes the reader, writer and socket in that order, then nulls all three so the next
         * connectToTau can enter its loop. If a close throws, the remaining assignments are
         * skipped and the error is only printed.
         */
        private void disconnectFromTau() {
            try {
                if (in!=null) {
                    in.close();
                }
                if (out!=null)
                    out.close();
                if (TauRAXsocket!=null) {
                    TauRAXsocket.close();
                }
                TauRAXsocket=null;
                in=null;
                out=null;
            } catch (IOException e)
            {
                e.printStackTrace();
                System.out.println(e.getMessage());
                System.out.println("Tau Integration: Error while breaking connecting to Tau");
            }
            return;
        }

        /*
         * Method to send command(s) to Tau.
         */
        public void sendCommandToTau(String command)
        {
                // Sends one command over a fresh connection and closes it again. When no
                // connection was made but a port is still recorded, it falls back to a forced
                // relaunch of Tau.
                EclipseRemoteAccess.getInstance().logg("Trying to send:\n" + command+"  \n");
                if (connectToTau()) {
                    if (out!=null) {
                        out.println(command);
                        out.flush();
                        EclipseRemoteAccess.getInstance().logg("Send ok. \n");
                    } else {
                        EclipseRemoteAccess.getInstance().logg("Send failed. \n");
                    }                    
                    disconnectFromTau();
                }
                else if (RAXSession.getInstance().getTauListeningPort() != RAXERROR) // not when the user gave up trying
                {
                    EclipseRemoteAccess.getInstance().logg("Can't connect. Forcing a new launch of Tau.");

                    // Clears the handshake state before the relaunch; the overload then calls
                    // connectToTau once more and does not retry after that.
                    Handshaker.reset();
                    sendCommandToTau(command, true);
                    return;
                }
        }


        /*
         * Method to send command(s) to Tau.
         */
        public void sendCommandToTauNoAck(String command)
        {
                // Same send as above but without the relaunch fallback; the fields are cleared
                // whether or not the connection succeeded.
                EclipseRemoteAccess.getInstance().logg("Trying to send:\n" + command+"  \n");
                if(connectToTau()) {
                    if (out!=null) {
                        out.println(command);
                        out.flush();
                        EclipseRemoteAccess.getInstance().logg("Send ok. \n");
                    } else {
                        EclipseRemoteAccess.getInstance().logg("Send failed. \n");
                    }
                }
                disconnectFromTau();
        }

        /*
         * Method to send command(s) to Tau.
         * Force means that we do not want to use any previously used port.
         * The initial Tau process is not reused but rather a new one created with restarting synchronization with Eclipse.
         */
        private void sendCommandToTau(String command, boolean forceLaunch)
        {
                EclipseRemoteAccess.getInstance().logg("Trying to send:\n" + command+" with forceLaunch: "+forceLaunch+" \n");
                if (forceLaunch) {
                        // Writing -1 into the session makes connectToTau call launchTau and poll
                        // for a new port instead of reusing the old one.
                        RAXSession.getInstance().setTauListeningPort(RAXERROR);
                }
                connectToTau();
                // The write happens only if connectToTau left a writer open; the result of
                // connectToTau is not checked here.
                if (out!=null) {
                    out.println(command);
                    out.flush();
                    
                }
                EclipseRemoteAccess.getInstance().logg("Send ok. \n");
                disconnectFromTau();
        }

        private Handshaker handshaker = null;
        public static boolean launchTauWithParameters(String commandLineParameters) {
                // Returns the Handshaker result when no port is recorded; otherwise returns false
                // without starting anything.
                if (RAXSession.getInstance().getTauListeningPort() == -1) {
                        // Only launch if there is no port (that is, if no other Tau window is open).
                        return (Handshaker.getInstance().initiateWithParameters(commandLineParameters));
                }
                return false;
        }

}
