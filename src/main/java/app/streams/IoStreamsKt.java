package app.streams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.jetbrains.annotations.NotNull;

/**
 * Static entry points that forward each call unchanged to BufferFactory or StreamFactory. Results
 * and thrown exceptions, including FileNotFoundException and IOException, come from those
 * factories.
 */
public final class IoStreamsKt {
   @NotNull
   public static final StreamSink blackhole() {
      return BufferFactory.blackhole();
   }

   @NotNull
   public static final BufferedStreamSink buffer(@NotNull StreamSink $this$buffer) {
      return BufferFactory.buffer($this$buffer);
   }

   @NotNull
   public static final BufferedStreamSource buffer(@NotNull StreamSource $this$buffer) {
      return BufferFactory.buffer($this$buffer);
   }

   /**
    * Takes the error only as a value to inspect. StreamFactory makes the whole decision.
    */
   public static final boolean isAndroidGetsocknameError(@NotNull AssertionError $this$isAndroidGetsocknameError) {
      return StreamFactory.isAndroidGetsocknameError($this$isAndroidGetsocknameError);
   }

   // Default-argument bridge for appendingSink
   public static StreamSink appendingSink$default(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
      // mask and marker are passed through untouched. Which defaults they select is decided inside
      // StreamFactory.
      return StreamFactory.appendingSink$default(file, append, mask, marker);
   }

   @NotNull
   public static final StreamSink appendingSink(@NotNull File $this$appendingSink, boolean append) throws FileNotFoundException {
      return StreamFactory.appendingSink($this$appendingSink, append);
   }

   @NotNull
   public static final StreamSink sink(@NotNull File $this$sink) throws FileNotFoundException {
      return StreamFactory.sink($this$sink);
   }

   @NotNull
   public static final StreamSink sink(@NotNull OutputStream $this$sink) {
      return StreamFactory.sink($this$sink);
   }

   @NotNull
   public static final StreamSink sink(@NotNull Socket $this$sink) throws IOException {
      return StreamFactory.sink($this$sink);
   }

   @NotNull
   public static final StreamSource source(@NotNull File $this$source) throws FileNotFoundException {
      return StreamFactory.source($this$source);
   }

   @NotNull
   public static final StreamSource source(@NotNull InputStream $this$source) {
      return StreamFactory.source($this$source);
   }

   @NotNull
   public static final StreamSource source(@NotNull Socket $this$source) throws IOException {
      return StreamFactory.source($this$source);
   }
}
