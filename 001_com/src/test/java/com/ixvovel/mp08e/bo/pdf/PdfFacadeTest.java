/*
 * Creates small PDFs with iText in a JUnit temporary folder and drives the façade's five tools.
 * They copy a PDF once for each selected subscriber, analyse one PDF page by page for identity
 * numbers, split it by that analysis, analyse a whole folder file by file, and copy files under
 * names built from their documents. Split and rename read their input from the result of the
 * matching analysis, added back into the same request, so those tests run the analysis first. The
 * error test checks the BO codes raised for a non-PDF, a wrong password and a malformed template.
 */
package com.ixvovel.mp08e.bo.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.schemas.metapostaet.ListPdfFileET;
import com.ixvovel.mp08e.schemas.metapostaet.MPDocumentoPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPListSuscritosPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPMultiplicationPdfPage;
import com.ixvovel.mp08e.schemas.metapostaet.MPPartitionPdfPage;
import com.ixvovel.mp08e.schemas.metapostaet.MPPdfFile;
import com.ixvovel.mp08e.schemas.metapostaet.MPPdfPage;
import com.ixvovel.mp08e.schemas.metapostaet.MPSuscritoPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MPSuscritosSenderPyme;
import com.ixvovel.mp08e.schemas.metapostaet.MultiplicationPdfPageETDocument;
import com.ixvovel.mp08e.schemas.metapostaet.PartitionPdfPageETDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The five tools of PdfFacade on PDFs made here, and their error paths.
 */
class PdfFacadeTest {

    /**
     * Sample identities in the shapes of the three request templates: eight digits and a letter, a
     * letter and eight digits, and a letter, seven digits and a letter.
     */
    private static final String NIF = "12345678Z";
    private static final String CIF = "B12345678";
    private static final String NIE = "X1234567L";

    /**
     * JUnit gives each test a fresh folder, so the output folders start empty and the file counts
     * checked in them are exact.
     */
    @TempDir
    Path dir;

    private final PdfFacade facade = PdfFacadeFactory.getInstance().getPdfFacade();

    /** Writes a PDF with one page per text; an empty text gives a page without text. */
    private static File pdf(Path folder, String name, String password, String... pages) throws Exception {
        File file = folder.resolve(name).toFile();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (password != null) {
            // The same text is used for the user and owner passwords, and only printing is
            // allowed; the password tests open these files.
            writer.setEncryption(password.getBytes(), password.getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        for (String text : pages) {
            if (text.isEmpty()) {
                // Marks the page as not empty so that newPage still emits it; an empty text
                // therefore yields a real page with no text instead of no page.
                writer.setPageEmpty(false);
            } else {
                document.add(new Paragraph(text));
            }
            document.newPage();
        }
        document.close();
        return file;
    }

    /** A request with the three identity templates. */
    private static PartitionPdfPageETDocument request(File path, int tipoParticionado) {
        MPPartitionPdfPage p = new MPPartitionPdfPage();
        p.setPathFicheroPDF(path.getPath());
        p.setNifRegEx("NNNNNNNNA");
        p.setCifRegEx("ANNNNNNNN");
        p.setNieRegEx("ANNNNNNNA");
        PartitionPdfPageETDocument req = new PartitionPdfPageETDocument();
        req.setPartitionPdfPageET(p);
        req.setTipoParticionado(tipoParticionado);
        return req;
    }

    private static String describe(MPPdfPage page) {
        // Gives "number:errorType" for an error page and "number:[documents]" otherwise, for
        // example "2:[12345678Z]", so one list comparison checks every page.
        return page.getNumero() + (page.isError() ? ":" + page.getTipoError() : ":" + page.getDocumentos());
    }

    /** Open file descriptors of this process. */
    private static long descriptores() throws Exception {
        // Relies on the Linux /proc/self/fd directory, where each entry is one open descriptor of
        // the JVM.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.count();
        }
    }

    private static int pages(Path file) throws Exception {
        return new PdfReader(file.toString()).getNumberOfPages();
    }

    @Test
    void multiplicarCopiaElPdfPorCadaSuscritoSeleccionado() throws Exception {
        Path src = Files.createDirectory(dir.resolve("src"));
        Path dest = Files.createDirectory(dir.resolve("dest"));
        File original = pdf(src, "carta.pdf", null, "Carta");
        MPListSuscritosPyme suscritos = new MPListSuscritosPyme();
        // Each row is identity, identity type and selected flag; the unselected second row must
        // produce no copy.
        String[][] datos = { { NIF, "1", "true" }, { "87654321X", "1", "false" }, { CIF, "2", "true" } };
        for (String[] d : datos) {
            MPSuscritoPyme s = new MPSuscritoPyme();
            s.setDoc(d[0]);
            s.setTipoDocumentoIdentidad(d[1]);
            s.setSeleccionado(Boolean.parseBoolean(d[2]));
            suscritos.getSuscritoPymeET().add(s);
        }
        MPMultiplicationPdfPage m = new MPMultiplicationPdfPage();
        m.setPathFicheroPDF(original.getPath());
        m.setPathFicherosMultiplicadosPDF(dest.toString());
        m.setSuscritosSenderPymeET(new MPSuscritosSenderPyme());
        m.getSuscritosSenderPymeET().setListSuscritosPymeET(suscritos);
        MultiplicationPdfPageETDocument req = new MultiplicationPdfPageETDocument();
        req.setMultiplicationPdfPageET(m);

        MPMultiplicationPdfPage res = facade.multiplicarFicheros(req).getMultiplicationPdfPageET();

        byte[] bytes = Files.readAllBytes(original.toPath());
        // Each copy is byte-identical to the source and named identity, underscore, original name,
        // for example "12345678Z_carta.pdf".
        assertArrayEquals(bytes, Files.readAllBytes(dest.resolve(NIF + "_carta.pdf")));
        assertArrayEquals(bytes, Files.readAllBytes(dest.resolve(CIF + "_carta.pdf")));
        assertEquals(2, dest.toFile().list().length);
        List<String> docs = new ArrayList<String>();
        for (MPDocumentoPyme d : res.getListDocumentoPymeET().getDocumentoPymeET()) {
            docs.add(d.getSusTipoDoc() + " " + d.getSusDoc() + " " + d.getSusNombreDoc() + " " + d.isSusAdmiteNotificacion());
        }
        // For each copy, the result records the type, the identity, the new file name and false
        // for accepting notifications.
        assertEquals(Arrays.asList("1 " + NIF + " " + NIF + "_carta.pdf false", "2 " + CIF + " " + CIF + "_carta.pdf false"), docs);
        // Of the three subscribers given, the returned list keeps two.
        assertEquals(2, res.getSuscritosSenderPymeET().getListSuscritosPymeET().getSuscritoPymeET().size());
    }

    @Test
    void analizarDevuelveLosDocumentosDeCadaPagina() throws Exception {
        File file = pdf(dir, "lote.pdf", null, "Pedido REF-87654321X", "Nomina de " + NIF, "sigue la nomina", "",
                NIE + " y " + "00000000T", "87654321X y REF-87654321X");
        PartitionPdfPageETDocument req = request(file, 0);
        // The pattern adds "REF&87654321X" and the exclusion removes "00000000T" from what the
        // page texts would otherwise yield.
        req.getPartitionPdfPageET().getPatters().add("REF&87654321X");
        req.getPartitionPdfPageET().getExclusions().add("00000000T");

        List<String> result = new ArrayList<String>();
        for (MPPdfPage page : facade.getAnalisisDocumento(req).getPdfPageET()) {
            result.add(describe(page));
        }

        // Traced per page: page 1 holds only "REF-87654321X" and gets a match error; page 3 has no
        // identity yet reports the NIF of page 2; page 4 has no text; page 5 keeps only the NIE
        // once the excluded value is dropped; page 6 reports 87654321X once.
        assertEquals(Arrays.asList("1:ERROR_MATCH_NUM_DOCUMENTO", "2:[" + NIF + "]", "3:[" + NIF + "]",
                "4:ERROR_PAGE_NO_TEXT", "5:[" + NIE + "]", "6:[87654321X]"), result);
    }

    @Test
    void dividirEscribeUnPdfPorTramoDeDocumento() throws Exception {
        Path out = Files.createDirectory(dir.resolve("out"));
        // Six pages: empty, NIF, continuation, CIF, empty, NIF; the expected outputs hold 2, 1 and
        // 1 pages, so the two pages without text end up in none of them.
        File file = pdf(dir, "lote.pdf", null, "", "Nomina " + NIF, "sigue", "Nomina " + CIF, "", "Nomina " + NIF);
        PartitionPdfPageETDocument req = request(file, 0);
        req.getPartitionPdfPageET().setPathParticion(out.toString());
        req.getPartitionPdfPageET().setTituloBase("nomina");
        // The split takes its page results from the request, so the analysis output is copied into
        // the page list first.
        req.getPartitionPdfPageET().getListPages().addAll(facade.getAnalisisDocumento(req).getPdfPageET());
        // Counted right before the split, so the equality after it catches any reader or writer
        // the split leaves open.
        long abiertos = descriptores();

        PartitionPdfPageETDocument res = facade.dividirFicheros(req);

        assertEquals(abiertos, descriptores(), "the split leaves no file open");
        assertEquals(3, res.getPartitionPdfPageET().getNumPaginasGeneradas());
        assertEquals(3, out.toFile().list().length);
        assertEquals(2, pages(out.resolve(NIF + "_nomina.pdf")));
        assertEquals(1, pages(out.resolve(CIF + "_nomina.pdf")));
        // The second range for an identity already written is saved under the "_1-" form instead
        // of replacing the first file.
        assertEquals(1, pages(out.resolve(NIF + "_1-nomina.pdf")));
    }

    @Test
    void analizarCarpetaDevuelveDocumentosYErroresPorFichero() throws Exception {
        Path in = Files.createDirectory(dir.resolve("in"));
        pdf(in, "a.pdf", null, "Nomina " + NIF, "Nomina " + CIF);
        pdf(in, "b.pdf", null, "sin documento");
        pdf(in, "c.pdf", null, "");
        Files.write(in.resolve("d.pdf"), "no soy un pdf".getBytes(StandardCharsets.UTF_8));
        pdf(in, "e.pdf", "otra", "Nomina " + NIF);
        // f.txt contains a valid NIF but is absent from the expected result list.
        Files.write(in.resolve("f.txt"), "Nomina 12345678Z".getBytes(StandardCharsets.UTF_8));
        PartitionPdfPageETDocument req = request(in.toFile(), 0);
        // The folder-wide password "clave" differs from e.pdf's "otra", which gives that file
        // ERROR_FILE_PASSWORD_INCORRECT.
        req.getPartitionPdfPageET().setPasswordFicheroPDF("clave");

        ListPdfFileET res = facade.getAnalisisPath(req);

        List<String> result = new ArrayList<String>();
        for (MPPdfFile f : res.getPdfFileET()) {
            List<String> docs = new ArrayList<String>(f.getDocumentos());
            // Sorted first so the comparison does not depend on the order in which a file's
            // documents are returned.
            Collections.sort(docs);
            result.add(f.getFileName() + (f.isError() ? ":" + f.getTipoError() : ":" + f.getNumPaginas() + docs));
        }
        assertEquals(Arrays.asList("a.pdf:2[" + NIF + ", " + CIF + "]", "b.pdf:ERROR_FILE_MATCH_NUM_DOCUMENTO",
                "c.pdf:ERROR_FILE_NOT_TEXT", "d.pdf:ERROR_FILE_NOT_PDF", "e.pdf:ERROR_FILE_PASSWORD_INCORRECT"), result);
        // After the folder analysis, the request's path still names the folder.
        assertEquals(in.toString(), req.getPartitionPdfPageET().getPathFicheroPDF());
    }

    @Test
    void renombrarCopiaCadaFicheroConElNombreDeSuDocumento() throws Exception {
        Path in = Files.createDirectory(dir.resolve("in"));
        Path out = Files.createDirectory(dir.resolve("out"));
        pdf(in, "w.pdf", null, "");
        pdf(in, "x.pdf", null, "Nomina " + NIF);
        pdf(in, "y.pdf", null, "Nomina " + NIF);
        pdf(in, "z.pdf", null, "Nomina " + CIF);
        // the same request is analysed and then renamed, as the interface allows
        PartitionPdfPageETDocument req = request(in.toFile(), 1);
        req.getPartitionPdfPageET().setPathParticion(out.toString());
        // Rename reads the per-file analysis from listFiles, so the analysis result is copied
        // there first.
        req.getPartitionPdfPageET().getListFiles().addAll(facade.getAnalisisPath(req).getPdfFileET());

        PartitionPdfPageETDocument res = facade.renombrarFicheros(req);

        assertEquals(4, res.getPartitionPdfPageET().getNumPaginasGeneradas());
        String[] names = out.toFile().list();
        Arrays.sort(names);
        // x and y share one NIF and get the numbered prefixes "_1-" and "_2-", z's CIF is unique
        // and gets a plain prefix, and w has no text and is written with "ERROR-".
        assertEquals(Arrays.asList("12345678Z_1-x.pdf", "12345678Z_2-y.pdf", "B12345678_z.pdf", "ERROR-w.pdf"),
                Arrays.asList(names));
        // Renaming copies the content unchanged.
        assertArrayEquals(Files.readAllBytes(in.resolve("y.pdf")), Files.readAllBytes(out.resolve("12345678Z_2-y.pdf")));
        // The four source files remain in the input folder after renaming.
        assertEquals(4, in.toFile().list().length);
    }

    @Test
    void erroresDeAnalisis() throws Exception {
        File texto = dir.resolve("texto.pdf").toFile();
        Files.write(texto.toPath(), "no soy un pdf".getBytes(StandardCharsets.UTF_8));
        File cifrado = pdf(dir, "cifrado.pdf", "secreto", "Nomina " + NIF);
        PartitionPdfPageETDocument conClave = request(cifrado, 0);
        conClave.getPartitionPdfPageET().setPasswordFicheroPDF("secreto");
        // With the right password the encrypted file is read and its single page yields the NIF.
        assertEquals("1:[" + NIF + "]", describe(facade.getAnalisisDocumento(conClave).getPdfPageET().get(0)));

        PartitionPdfPageETDocument claveMala = request(cifrado, 0);
        claveMala.getPartitionPdfPageET().setPasswordFicheroPDF("mala");
        PartitionPdfPageETDocument plantillaMala = request(cifrado, 0);
        plantillaMala.getPartitionPdfPageET().setNifRegEx("NNNNNNNN#");
        // Each case pairs a request with the expected message prefix: BO_00033 for bytes that are
        // not a PDF, BO_00034 for a wrong password, BO_00000 for a template containing '#'.
        Object[][] casos = { { request(texto, 0), "BO_00033" }, { claveMala, "BO_00034" }, { plantillaMala, "BO_00000" } };
        for (Object[] caso : casos) {
            BoException e = assertThrows(BoException.class,
                    () -> facade.getAnalisisDocumento((PartitionPdfPageETDocument) caso[0]));
            assertTrue(e.getMessage().startsWith((String) caso[1]), e.getMessage());
        }
    }
}
