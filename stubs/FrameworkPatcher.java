// Stand-in for the device firmware's additions to the Android framework, which android-all lacks:
// AudioManager.setFMRadioOn(boolean) and isFMRadioOn(), and static Environment.getNandStorageDirectory().
// It copies the android-all jar and adds those members to the copy, which the build compiles against
// and Robolectric runs on. setFMRadioOn keeps the state that isFMRadioOn returns; the NAND storage
// is the external storage directory.
// Usage: java -cp <asm jar> stubs/FrameworkPatcher.java <android-all jar> <output jar>
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

public class FrameworkPatcher {
    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[1]);
        Files.createDirectories(out.toAbsolutePath().getParent());
        Files.copy(Paths.get(args[0]), out, StandardCopyOption.REPLACE_EXISTING);
        try (FileSystem jar = FileSystems.newFileSystem(out, (ClassLoader) null)) {
            patch(jar.getPath("android/media/AudioManager.class"), cv -> {
                cv.visitField(Opcodes.ACC_PRIVATE, "mFMRadioOn", "Z", null, null).visitEnd();
                MethodVisitor set = cv.visitMethod(Opcodes.ACC_PUBLIC, "setFMRadioOn", "(Z)V", null, null);
                set.visitCode();
                set.visitVarInsn(Opcodes.ALOAD, 0);
                set.visitVarInsn(Opcodes.ILOAD, 1);
                set.visitFieldInsn(Opcodes.PUTFIELD, "android/media/AudioManager", "mFMRadioOn", "Z");
                set.visitInsn(Opcodes.RETURN);
                set.visitMaxs(0, 0);
                set.visitEnd();
                MethodVisitor is = cv.visitMethod(Opcodes.ACC_PUBLIC, "isFMRadioOn", "()Z", null, null);
                is.visitCode();
                is.visitVarInsn(Opcodes.ALOAD, 0);
                is.visitFieldInsn(Opcodes.GETFIELD, "android/media/AudioManager", "mFMRadioOn", "Z");
                is.visitInsn(Opcodes.IRETURN);
                is.visitMaxs(0, 0);
                is.visitEnd();
            });
            patch(jar.getPath("android/os/Environment.class"), cv -> {
                MethodVisitor nand = cv.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC,
                        "getNandStorageDirectory", "()Ljava/io/File;", null, null);
                nand.visitCode();
                nand.visitMethodInsn(Opcodes.INVOKESTATIC, "android/os/Environment",
                        "getExternalStorageDirectory", "()Ljava/io/File;", false);
                nand.visitInsn(Opcodes.ARETURN);
                nand.visitMaxs(0, 0);
                nand.visitEnd();
            });
        }
    }

    static void patch(Path entry, Consumer<ClassVisitor> additions) throws Exception {
        ClassReader reader = new ClassReader(Files.readAllBytes(entry));
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                additions.accept(cv);
                super.visitEnd();
            }
        }, 0);
        Files.write(entry, writer.toByteArray());
    }
}
