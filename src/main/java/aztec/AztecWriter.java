/*
 * Encodes a string as an Aztec symbol and scales it into a bitmap of the requested size. The
 * encode method that takes hints reads the charset, error-correction percent and layer count from
 * the hint map, with ISO-8859-1, 33 and 0 as defaults. encodeToMatrix then checks the format,
 * turns the text into bytes and hands them to the Aztec encoder. renderMatrix enlarges the module
 * matrix by a whole-number factor and centres it.
 */
package aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AztecWriter implements Writer {
    private static final BitMatrix encodeToMatrix(String contents, BarcodeFormat format, int width, int height, Charset charset, int eccPercent, int layers) {
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        // String.getBytes with a Charset does not throw for unmappable characters; it puts the
        // charset's replacement bytes in their place.
        byte[] bytes = contents.getBytes(charset);
        return renderMatrix(Encoder.encode(bytes, eccPercent, layers), width, height);
    }

    // Scales the code to the requested size and centres it.
    private static final BitMatrix renderMatrix(AztecCode aztecCode, int width, int height) {
        BitMatrix input = aztecCode.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // A requested size smaller than the symbol is raised to the symbol's size, so multiple is
        // at least 1 and the output is never cropped.
        int outputWidth = Math.max(width, inputWidth);
        int outputHeight = Math.max(height, inputHeight);
        // Example: a 15x15 symbol in 100x80 gives multiple min(6, 5) = 5, leftPadding (100 - 75) /
        // 2 = 12 and topPadding (80 - 75) / 2 = 2. Leftover pixels become margins.
        int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int outputY = topPadding;
        int inputY = 0;
        while (inputY < inputHeight) {
            int outputX = leftPadding;
            int inputX = 0;
            while (inputX < inputWidth) {
                if (input.get(inputX, inputY)) {
                    // Each set module becomes a multiple-by-multiple square of set pixels; unset
                    // modules stay clear.
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
                inputX++;
                outputX += multiple;
            }
            inputY++;
            outputY += multiple;
        }
        return output;
    }

    @Override // com.google.zxing.Writer
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override // com.google.zxing.Writer
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map map) {
        Charset charset = StandardCharsets.ISO_8859_1;
        int errorCorrection = 33;
        int layers = 0;
        if (map != null) {
            EncodeHintType characterSetType = EncodeHintType.CHARACTER_SET;
            if (map.containsKey(characterSetType)) {
                Object charsetHint = map.get(characterSetType);
                // The hint is read through toString, so a Charset object or its name both work. An
                // unknown name makes Charset.forName throw.
                charset = Charset.forName(charsetHint.toString());
            }
            EncodeHintType errorCorrectionType = EncodeHintType.ERROR_CORRECTION;
            if (map.containsKey(errorCorrectionType)) {
                Object errorCorrectionHint = map.get(errorCorrectionType);
                // Integer or String hints both work. Text that is not an integer throws
                // NumberFormatException.
                errorCorrection = Integer.parseInt(errorCorrectionHint.toString());
            }
            EncodeHintType layersType = EncodeHintType.AZTEC_LAYERS;
            if (map.containsKey(layersType)) {
                Object layersHint = map.get(layersType);
                layers = Integer.parseInt(layersHint.toString());
            }
        }
        return encodeToMatrix(contents, format, width, height, charset, errorCorrection, layers);
    }
}
