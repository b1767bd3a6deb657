package any.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;

/** Eat, and optionally process,
 * in a background thread,
 * all characters emitted by a given Reader.
 */
public class StreamSucker extends Thread {

  /** Stream of stdin, stdout or stderr */
  private Reader streamToEat;
  /** Optional output stream, keep null if the text
   * can simply be thrown away.  Makes sense if you, eg,
   * hold the text in a buffer for error message use later.
   */
  private OutputStream outStream;
  /** Optional prefix, keep null if no prefix wanted. Really
   * only useful if tee'ing to System.out or System.err.
   */
  private String linePrefix;
  /** The error that ended the reading early, if any; regurgitate reports it. */
  private IOException readError;

  /** Private; instances are created by the static factory methods.
   */
  private StreamSucker() {
    super();
  }

  public static void eatErrorStream(Process pid) throws IOException {
    // Lines go to System.err with prefix "exeErr: "; draining stderr keeps the child from blocking
    // on a full pipe.
    eat(new InputFixableStreamReader(pid.getErrorStream()), System.err, "exeErr: ");
  }
  
  public static void eatErrorStream(Process pid, String linePrefix) throws IOException {
	    eat(new InputFixableStreamReader(pid.getErrorStream()), System.err, linePrefix);
	  }

  public static void eat(Reader streamToEat) {
    StreamSucker se = new StreamSucker();
    se.streamToEat = streamToEat;
    se.start();
  }

  public static void eat(Reader streamToEat, PrintStream outStream) {
    StreamSucker se = new StreamSucker();
    se.streamToEat = streamToEat;
    se.outStream = outStream;
    se.start();
  }

  public static void eat(Reader streamToEat, PrintStream outStream, String linePrefix) {
    StreamSucker se = new StreamSucker();
    se.streamToEat = streamToEat;
    se.outStream = outStream;
    se.linePrefix = linePrefix;
    se.start();
  }

  /** Called when this Thread is started, from eat and eatAndHold.
   */
  public void run() {
    String line = null;
    // Wraps any non-PrintStream output, for example the ByteArrayOutputStream from eatAndHold, so
    // lines can be printed to it.
    PrintStream ps =
      (( outStream instanceof PrintStream ) ? (PrintStream) outStream
        : (outStream != null ? new PrintStream(outStream) : null));
    // The reader, and with it the stream, is closed at the end of input.
    try (BufferedReader br = new BufferedReader(streamToEat)) {
      // readLine removes line endings, and println then writes the platform separator.
      while ((line=br.readLine()) != null) {
        // without an output stream the lines are discarded
        if (outStream != null) {
          if (linePrefix!=null) 
            ps.println(linePrefix+line);
          else
            ps.println(line); 
        }
      }
      if (outStream != null)
        outStream.flush();
    } catch (IOException e) {
      readError = e;
    }
  }

  /** Eat an InputStream, saving the text for later return
   * from regurgitate(). Done in background thread.
   */
  public static StreamSucker eatAndHold(final InputStream inStream)
    throws IOException {
	  return eatAndHold(new InputFixableStreamReader(inStream));
  }
  
  /** Eat a reader, saving the text for later return
   * from regurgitate().
   */
  public static StreamSucker eatAndHold(Reader streamToEat) {
    StreamSucker se = new StreamSucker();
    se.streamToEat = streamToEat;
    // Buffered so regurgitate can return the whole text after the stream ends.
    se.outStream = new ByteArrayOutputStream();
    se.linePrefix = null;
    se.start();
    return se;
  }

  /** Regurgitate the Stream that was eaten
   */
  public String regurgitate() {
    try {
      // Blocks until the source stream reaches end of input; an interrupt just returns what is
      // buffered so far.
      this.join();
    } catch (InterruptedException e) {
    }
    if (readError != null) {
      // The text held is cut short, so it is not handed out as the whole of the stream.
      throw new RuntimeException("Reading the stream failed", readError);
    }
    if (outStream instanceof ByteArrayOutputStream) {
      try {
        outStream.flush();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      return ((ByteArrayOutputStream)outStream).toString();
    } else {
      // Thrown for instances made by eat, which do not buffer.
      throw new RuntimeException("Not buffered processing");
    }
  }
  
  public InputStream regurgitateStream() {
	  // Uses the platform default charset, as toString did above.
	  return new ByteArrayInputStream(regurgitate().getBytes());
  }
}
