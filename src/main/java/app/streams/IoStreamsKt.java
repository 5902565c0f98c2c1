/*
 * Static entry points for building byte sinks and sources from files, output and input streams and
 * sockets, plus buffered wrappers around them. Each method is a one-line call to BufferFactory or
 * StreamFactory and returns its result unchanged, so all behaviour and every exception come from
 * those two classes. The class keeps no state, so calls can be made in any order. buffer adds
 * buffering on top of a sink or source made by the other methods, and blackhole supplies a sink
 * from BufferFactory.
 */
package app.streams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.jetbrains.annotations.NotNull;

public final class IoStreamsKt {
   @NotNull
   public static final StreamSink blackhole() {
      return BufferFactory.blackhole();
   }

   @NotNull
   public static final BufferedStreamSink buffer(@NotNull StreamSink sink) {
      return BufferFactory.buffer(sink);
   }

   @NotNull
   public static final BufferedStreamSource buffer(@NotNull StreamSource source) {
      return BufferFactory.buffer(source);
   }

   /**
    * Only inspects the given AssertionError through StreamFactory and returns its verdict; no
    * socket is touched here.
    */
   public static final boolean isAndroidGetsocknameError(@NotNull AssertionError error) {
      return StreamFactory.isAndroidGetsocknameError(error);
   }

   // Default-argument bridge for appendingSink
   public static StreamSink appendingSink$default(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
      // All four arguments go to StreamFactory unchanged, including mask and marker.
      return StreamFactory.appendingSink$default(file, append, mask, marker);
   }

   @NotNull
   public static final StreamSink appendingSink(@NotNull File file, boolean append) throws FileNotFoundException {
      return StreamFactory.appendingSink(file, append);
   }

   @NotNull
   public static final StreamSink sink(@NotNull File file) throws FileNotFoundException {
      return StreamFactory.sink(file);
   }

   @NotNull
   public static final StreamSink sink(@NotNull OutputStream out) {
      return StreamFactory.sink(out);
   }

   @NotNull
   public static final StreamSink sink(@NotNull Socket socket) throws IOException {
      return StreamFactory.sink(socket);
   }

   @NotNull
   public static final StreamSource source(@NotNull File file) throws FileNotFoundException {
      return StreamFactory.source(file);
   }

   @NotNull
   public static final StreamSource source(@NotNull InputStream in) {
      return StreamFactory.source(in);
   }

   @NotNull
   public static final StreamSource source(@NotNull Socket socket) throws IOException {
      return StreamFactory.source(socket);
   }
}
