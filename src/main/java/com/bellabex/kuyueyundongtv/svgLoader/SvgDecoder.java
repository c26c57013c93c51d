/*
 * Parses an SVG input stream into a Glide resource holding an AndroidSVG document, and applies any
 * requested width and height as its document size. Parse errors become IOException, so Glide
 * handles them like any other failed load.
 */
package com.bellabex.kuyueyundongtv.svgLoader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public class SvgDecoder implements ResourceDecoder<InputStream,SVG> {
    @Override
    public Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            // Integer.MIN_VALUE is Glide's original-size marker, so in that case the SVG keeps its
            // own width or height.
            if (width!=Integer.MIN_VALUE)
                svg.setDocumentWidth(width);
            if (height!=Integer.MIN_VALUE)

                svg.setDocumentHeight( height);
            return new SimpleResource<>(svg);
        }catch (SVGParseException e){
            throw new IOException("Cannot load SVG from stream",e);
        }
    }

    @Override
    public boolean handles( InputStream s, Options options) {
        // Accepts every stream without looking at it; a stream that is not SVG fails later in
        // decode.
        return true;
    }
}
