package rensatia;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Test layouts written as level files, and a look at the private state of a running object. */
final class Levels {

  private Levels() {
  }

  /**
   * Writes dir/levels/level{index}.lev: each row given is padded with empty cells to 32 columns,
   * and stone fills the rows below them down to row 21.
   */
  static void write(File dir, int index, String... rows) throws IOException {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 22; i++) {
      String row = i < rows.length ? rows[i] : "";
      text.append(row).append((i < rows.length ? "0" : "2").repeat(32 - row.length())).append('\n');
    }
    new File(dir, "levels").mkdirs();
    Files.writeString(new File(dir, "levels/level" + index + ".lev").toPath(), text);
  }

  /** A level loaded the way Game loads level 1, from the layout given. */
  static Level load(File dir, String... rows) throws IOException {
    write(dir, 1, rows);
    Level level = new Level(dir.toURI().toURL(), null, null, null);
    level.loadLevel("levels/level1.lev");
    return level;
  }

  static Object field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }
}
