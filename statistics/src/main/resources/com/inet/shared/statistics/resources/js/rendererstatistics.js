/* Statistics client: draws the data of a container (Flotr2 chart data as SVG, tables, summaries, descriptions). */
(function( w ) {
    var S = w.statistics, doc = document, esc = S.esc;
    var COLORS = [ '#00A8F0', '#C0D800', '#CB4B4B', '#4DA74D', '#9440ED', '#F0A000' ];
    var MIN = 6e4, HOUR = 36e5, DAY = 864e5;

    S.formatBytes = function( v ) {
        var u = [ 'B', 'KB', 'MB', 'GB', 'TB' ], i = 0;
        v = +v || 0;
        while( Math.abs( v ) >= 1024 && i < u.length - 1 ) {
            v /= 1024;
            i++;
        }
        return ( i ? Number( v.toFixed( 1 ) ) : v ) + ' ' + u[i];
    };

    function fmt( v, axis ) {
        if( axis.tickFormat === 'memory' ) {
            return S.formatBytes( v );
        }
        var d = axis.tickDecimals == null ? 2 : axis.tickDecimals;
        return Number( v.toFixed( d ) ).toLocaleString();
    }

    function fmtTime( v, step, span ) {
        var d = new Date( v ), date = d.toLocaleDateString( [], { month: 'short', day: 'numeric' } );
        if( step >= DAY ) {
            return date;
        }
        var time = d.toLocaleTimeString( [], { hour: '2-digit', minute: '2-digit' } );
        return span > DAY ? date + ' ' + time : time;
    }

    function niceTicks( min, max, n, integer ) {
        var raw = ( max - min ) / Math.max( 1, n ), p = Math.pow( 10, Math.floor( Math.log10( raw ) ) ), step = p;
        [ 1, 2, 2.5, 5, 10 ].some( function( m ) { step = m * p; return step >= raw; } );
        if( integer ) {
            step = Math.max( 1, Math.round( step ) );
        }
        var ticks = [];
        for( var v = Math.ceil( min / step ) * step; v <= max + step * 1e-9; v += step ) {
            ticks.push( v );
        }
        return { ticks: ticks, step: step };
    }

    function timeTicks( min, max, n ) {
        var steps = [ MIN, 5 * MIN, 10 * MIN, 30 * MIN, HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, DAY, 2 * DAY, 7 * DAY, 14 * DAY, 30 * DAY ];
        var step = steps.filter( function( s ) { return ( max - min ) / s <= n; } )[0] || 30 * DAY;
        var off = new Date( min ).getTimezoneOffset() * MIN, ticks = [];
        for( var v = Math.ceil( ( min - off ) / step ) * step + off; v <= max; v += step ) {
            ticks.push( v );
        }
        return { ticks: ticks, step: step };
    }

    function tip( chart, text, px, py ) {
        var t = S.part( chart, 'tip' );
        if( !text ) {
            t.hidden = true;
            return;
        }
        t.textContent = text;
        t.hidden = false;
        var right = px > chart.clientWidth / 2;
        t.style.left = right ? '' : ( px + 14 ) + 'px';
        t.style.right = right ? ( chart.clientWidth - px + 14 ) + 'px' : '';
        t.style.top = Math.max( 0, py - 10 ) + 'px';
    }

    function legend( chart, plots, values ) {
        var l = S.part( chart, 'legend' );
        plots.forEach( function( p, i ) {
            if( p.label ) {
                var s = doc.createElement( 'span' );
                s.innerHTML = '<i style="background:' + COLORS[i % COLORS.length] + '"></i>' + esc( p.label ) + ( values ? ' ' + esc( values[i] ) : '' );
                l.appendChild( s );
            }
        } );
    }

    function pie( chart, plots ) {
        var vals = plots.map( function( p ) {
            return p.data.reduce( function( s, pt ) { return s + ( +pt[1] || 0 ); }, 0 );
        } );
        var total = vals.reduce( function( a, b ) { return a + b; }, 0 ) || 1, R = 110, c = 130, a0 = -Math.PI / 2, svg = '';
        var labels = vals.map( function( v, i ) {
            var f = plots[i].pie && plots[i].pie.labelFormat === 'memory' ? S.formatBytes( v ) : v.toLocaleString();
            return f + ' (' + ( v * 100 / total ).toFixed( 1 ) + ' %)';
        } );
        vals.forEach( function( v, i ) {
            var a1 = a0 + v / total * 2 * Math.PI, col = COLORS[i % COLORS.length];
            var title = '<title>' + esc( ( plots[i].label || '' ) + ': ' + labels[i] ) + '</title>';
            if( v >= total ) {
                svg += '<circle cx="' + c + '" cy="' + c + '" r="' + R + '" fill="' + col + '">' + title + '</circle>';
            } else if( v > 0 ) {
                svg += '<path fill="' + col + '" stroke="#fff" d="M' + c + ',' + c + 'L' + ( c + R * Math.cos( a0 ) ) + ',' + ( c + R * Math.sin( a0 ) )
                    + 'A' + R + ',' + R + ' 0 ' + ( a1 - a0 > Math.PI ? 1 : 0 ) + ' 1 ' + ( c + R * Math.cos( a1 ) ) + ',' + ( c + R * Math.sin( a1 ) ) + 'Z">' + title + '</path>';
            }
            if( v / total > 0.04 ) {
                var m = ( a0 + a1 ) / 2;
                svg += '<text class="st-pielabel" x="' + ( c + R * 0.62 * Math.cos( m ) ) + '" y="' + ( c + R * 0.62 * Math.sin( m ) ) + '">' + ( v * 100 / total ).toFixed( 0 ) + ' %</text>';
            }
            a0 = a1;
        } );
        S.part( chart, 'plot' ).innerHTML = '<svg class="st-svg st-pie" viewBox="0 0 260 260" width="260" height="260">' + svg + '</svg>';
        legend( chart, plots, labels );
    }

    // lines and bars over an x and a y axis; drag pans inside minPan..maxPan
    function xy( chart, plots, o ) {
        var xa = o.xaxis || {}, ya = o.yaxis || {}, plotEl = S.part( chart, 'plot' ), time = xa.mode === 'time';
        var W = Math.max( 360, plotEl.clientWidth || 640 ), H = 300, L = 72, R = 20, T = 14, B = xa.title ? 86 : 66;
        var xs = [], ys = [];
        plots.forEach( function( p ) {
            var bw = p.bars ? ( p.bars.barWidth || 0 ) / 2 : 0;
            p.data.forEach( function( pt ) {
                xs.push( pt[0] - bw, pt[0] + bw );
                ys.push( +pt[1] || 0 );
            } );
        } );
        var x0 = xa.min != null ? xa.min : Math.min.apply( null, xs ), x1 = xa.max != null ? xa.max : Math.max.apply( null, xs );
        var panMin = xa.minPan || Math.min( x0, Math.min.apply( null, xs ) ), panMax = xa.maxPan || Math.max( x1, Math.max.apply( null, xs ) );
        var y0 = ya.min != null ? ya.min : Math.min( 0, Math.min.apply( null, ys ) );
        var y1 = ya.max != null ? ya.max : Math.max.apply( null, ys ) * 1.08;
        if( !( y1 > y0 ) ) {
            y1 = y0 + 1;
        }
        if( !( x1 > x0 ) ) {
            x0 -= 1; x1 += 1;
        }
        var pw = W - L - R, ph = H - T - B, hover = null, id = 'stc' + Math.random().toString( 36 ).slice( 2 );
        function X( v ) { return L + ( v - x0 ) / ( x1 - x0 ) * pw; }
        function Y( v ) { return T + ph - ( v - y0 ) / ( y1 - y0 ) * ph; }

        function draw() {
            var s = '<defs><clipPath id="' + id + '"><rect x="' + L + '" y="' + T + '" width="' + pw + '" height="' + ph + '"/></clipPath></defs>';
            var u = ya.tickFormat === 'memory' ? Math.pow( 1024, Math.max( 0, Math.floor( Math.log( y1 ) / Math.log( 1024 ) ) ) ) : 1;
            var yt = niceTicks( y0 / u, y1 / u, ya.noTicks || 7, ya.tickDecimals === 0 );
            yt.ticks = yt.ticks.map( function( v ) { return v * u; } );
            yt.ticks.forEach( function( v ) {
                s += '<line class="st-grid" x1="' + L + '" x2="' + ( L + pw ) + '" y1="' + Y( v ) + '" y2="' + Y( v ) + '"/>'
                    + '<text class="st-ytick" x="' + ( L - 6 ) + '" y="' + ( Y( v ) + 4 ) + '">' + esc( fmt( v, ya ) ) + '</text>';
            } );
            var xt = time ? timeTicks( x0, x1, xa.noTicks || 10 ) : niceTicks( x0, x1, xa.noTicks || 10, xa.tickDecimals === 0 );
            xt.ticks.forEach( function( v ) {
                var label = time ? fmtTime( v, xt.step, x1 - x0 ) : fmt( v, xa );
                s += '<line class="st-grid" x1="' + X( v ) + '" x2="' + X( v ) + '" y1="' + T + '" y2="' + ( T + ph ) + '"/>'
                    + '<text class="st-xtick" transform="translate(' + X( v ) + ',' + ( T + ph + 14 ) + ') rotate(-' + ( xa.labelsAngle || 0 ) + ')">' + esc( label ) + '</text>';
            } );
            s += '<g clip-path="url(#' + id + ')">';
            plots.forEach( function( p, i ) {
                var col = COLORS[i % COLORS.length];
                if( p.bars ) {
                    var bw = Math.max( 1, ( p.bars.barWidth || 0 ) / ( x1 - x0 ) * pw - 1 );
                    p.data.forEach( function( pt ) {
                        var y = Y( Math.max( y0, +pt[1] || 0 ) );
                        s += '<rect fill="' + col + '" fill-opacity=".75" x="' + ( X( pt[0] ) - bw / 2 ) + '" y="' + y + '" width="' + bw + '" height="' + Math.max( 0, Y( y0 ) - y ) + '"/>';
                    } );
                } else {
                    var d = p.data.map( function( pt, k ) { return ( k ? 'L' : 'M' ) + X( pt[0] ).toFixed( 1 ) + ',' + Y( +pt[1] || 0 ).toFixed( 1 ); } ).join( '' );
                    if( p.lines && p.lines.fill ) {
                        s += '<path fill="' + col + '" fill-opacity=".3" d="' + d + 'L' + X( p.data[p.data.length - 1][0] ) + ',' + Y( y0 ) + 'L' + X( p.data[0][0] ) + ',' + Y( y0 ) + 'Z"/>';
                    }
                    s += '<path fill="none" stroke="' + col + '" stroke-width="2" d="' + d + '"/>';
                    if( p.points ) {
                        p.data.forEach( function( pt ) {
                            s += '<circle fill="' + col + '" r="3" cx="' + X( pt[0] ) + '" cy="' + Y( +pt[1] || 0 ) + '"/>';
                        } );
                    }
                }
            } );
            s += '</g><rect class="st-frame" x="' + L + '" y="' + T + '" width="' + pw + '" height="' + ph + '"/>';
            if( hover != null ) {
                s += '<line class="st-cross" x1="' + hover + '" x2="' + hover + '" y1="' + T + '" y2="' + ( T + ph ) + '"/>';
            }
            if( ya.title ) {
                s += '<text class="st-atitle" transform="translate(14,' + ( T + ph / 2 ) + ') rotate(-90)">' + esc( ya.title ) + '</text>';
            }
            if( xa.title ) {
                s += '<text class="st-atitle" x="' + ( L + pw / 2 ) + '" y="' + ( H - 6 ) + '">' + esc( xa.title ) + '</text>';
            }
            plotEl.innerHTML = '<svg class="st-svg" viewBox="0 0 ' + W + ' ' + H + '" width="100%">' + s + '</svg>';
        }

        // the points nearest to the mouse, with their details text or their values
        function near( px ) {
            var best = null, dist = 1e9, bw = 0;
            plots.forEach( function( p ) {
                bw = Math.max( bw, p.bars ? ( p.bars.barWidth || 0 ) / ( x1 - x0 ) * pw / 2 : 0 );
                p.data.forEach( function( pt ) {
                    var dd = Math.abs( X( pt[0] ) - px );
                    if( dd < dist || ( dd === dist && best && !best[2] && pt[2] ) ) {
                        dist = dd;
                        best = pt;
                    }
                } );
            } );
            if( !best || dist > Math.max( 12, bw ) ) {
                return null;
            }
            if( best[2] ) {
                return best[2];
            }
            var t = time ? new Date( best[0] ).toLocaleString() : fmt( best[0], xa );
            plots.forEach( function( p ) {
                p.data.forEach( function( pt ) {
                    if( pt[0] === best[0] ) {
                        t += '\n' + ( p.label ? p.label + ': ' : '' ) + fmt( +pt[1] || 0, ya );
                    }
                } );
            } );
            return t;
        }

        var drag = null, pending = false;
        function scale( e ) {
            var r = plotEl.getBoundingClientRect();
            return { x: ( e.clientX - r.left ) * W / r.width, k: W / r.width, rx: e.clientX - r.left, ry: e.clientY - r.top };
        }
        function redraw() {
            if( !pending ) {
                pending = true;
                requestAnimationFrame( function() { pending = false; draw(); } );
            }
        }
        plotEl.onmousedown = function( e ) {
            drag = { x: e.clientX, x0: x0, x1: x1 };
            e.preventDefault();
        };
        w.addEventListener( 'mouseup', function() { drag = null; } );
        plotEl.onmousemove = function( e ) {
            var m = scale( e );
            if( drag ) {
                var dx = ( e.clientX - drag.x ) * m.k / pw * ( drag.x1 - drag.x0 );
                dx = Math.min( Math.max( dx, drag.x1 - panMax ), drag.x0 - panMin );
                if( xa.minPan || xa.maxPan ) {
                    x0 = drag.x0 - dx;
                    x1 = drag.x1 - dx;
                }
                tip( chart, null );
            } else {
                hover = o.crosshair && o.crosshair.mode === 'x' && m.x >= L && m.x <= L + pw ? m.x : null;
                tip( chart, near( m.x ), m.rx, m.ry );
            }
            redraw();
        };
        plotEl.onmouseleave = function() {
            hover = null;
            tip( chart, null );
            redraw();
        };
        if( xa.minPan || xa.maxPan ) {
            plotEl.classList.add( 'st-pan' );
            plotEl.title = S.msg( 'statistics.chart.pan' );
        }
        draw();
        if( o.legend == null || o.legend.show !== false ) {
            legend( chart, plots );
        }
    }

    function chart( el, d ) {
        var plots = ( d && d.plots || [] ).filter( function( p ) { return p.data && p.data.length; } );
        if( !plots.length ) {
            return empty( el );
        }
        var c = S.frag( 'chartcontainer.html' );
        el.appendChild( c );
        if( plots.some( function( p ) { return p.pie; } ) ) {
            pie( c, plots );
        } else {
            xy( c, plots, d.options || {} );
        }
    }

    function cellText( c ) {
        return c == null ? '' : String( c.displayName != null ? c.displayName : c.key == null ? '' : c.key );
    }

    function table( el, d ) {
        var t = S.frag( 'tablecontainer.html' ), head = d.header || [], rows = ( d.rows || [] ).slice();
        var sort = d.sort || {}, col = -1, desc = sort.order === 'desc';
        head.forEach( function( h, i ) {
            if( h.key != null && h.key === sort.key ) {
                col = i;
            }
        } );
        el.appendChild( t );
        function cmp( a, b ) {
            var x = a[col] && a[col].key, y = b[col] && b[col].key;
            if( x == null || y == null ) {
                return x == null ? ( y == null ? 0 : -1 ) : 1;
            }
            return typeof x === 'number' && typeof y === 'number' ? x - y
                : String( x ).localeCompare( String( y ), undefined, { numeric: true, sensitivity: 'base' } );
        }
        function draw() {
            var th = S.part( t, 'thead' ), tb = S.part( t, 'tbody' ), tr = doc.createElement( 'tr' );
            th.textContent = '';
            tb.textContent = '';
            head.forEach( function( h, i ) {
                var c = doc.createElement( 'th' );
                c.textContent = h.displayName != null ? h.displayName : S.msg( h.key );
                c.className = 'st-' + h.type + ( i === col ? ( desc ? ' st-desc' : ' st-asc' ) : '' );
                if( h.type !== 'details' ) {
                    c.onclick = function() {
                        desc = col === i ? !desc : false;
                        col = i;
                        draw();
                    };
                }
                tr.appendChild( c );
            } );
            th.appendChild( tr );
            if( col >= 0 ) {
                rows.sort( function( a, b ) { return desc ? cmp( b, a ) : cmp( a, b ); } );
            }
            var frag = doc.createDocumentFragment();
            rows.forEach( function( r ) {
                var tr = doc.createElement( 'tr' );
                head.forEach( function( h, i ) {
                    var td = doc.createElement( 'td' ), c = r[i], text = cellText( c );
                    td.className = 'st-' + h.type;
                    if( c && c.link ) {
                        var a = doc.createElement( 'a' );
                        a.href = c.link;
                        a.target = '_blank';
                        a.textContent = text;
                        td.appendChild( a );
                    } else if( h.type === 'details' && text.indexOf( '\n' ) >= 0 ) {
                        td.textContent = text.split( '\n' )[0] + ' \u2026';
                        td.title = S.msg( 'statistics.details.show' );
                        td.classList.add( 'st-more' );
                        td.ondblclick = td.onclick = function() {
                            var open = td.classList.toggle( 'st-open' );
                            td.textContent = open ? text : text.split( '\n' )[0] + ' \u2026';
                        };
                    } else {
                        td.textContent = text;
                    }
                    tr.appendChild( td );
                } );
                frag.appendChild( tr );
            } );
            tb.appendChild( frag );
            S.part( t, 'tfoot' ).textContent = rows.length ? S.msg( 'statistics.table.rows', rows.length ) : S.msg( 'statistics.table.empty' );
        }
        draw();
    }

    function summary( el, d ) {
        var s = S.frag( 'summarycontainer.html' ), list = S.part( s, 'list' ) || s;
        ( d || [] ).forEach( function( e ) {
            var dt = doc.createElement( 'dt' ), dd = doc.createElement( 'dd' );
            dt.textContent = S.msg( e.key );
            dd.textContent = e.value == null ? '' : e.value;
            list.appendChild( dt );
            list.appendChild( dd );
        } );
        el.appendChild( s );
    }

    function description( el, d ) {
        var s = S.frag( 'descriptioncontainer.html' );
        ( S.part( s, 'text' ) || s ).textContent = d;
        el.appendChild( s );
    }

    function empty( el ) {
        var e = doc.createElement( 'div' );
        e.className = 'st-empty';
        e.textContent = S.msg( 'statistics.nodata' );
        el.appendChild( e );
    }

    S.renderers = { chart: chart, table: table, summary: summary, description: description };

    // draws the data of one container by its type
    S.render = function( el, type, data ) {
        if( data == null || ( Array.isArray( data ) && !data.length ) ) {
            return empty( el );
        }
        ( S.renderers[type] || description )( el, typeof data === 'object' && !S.renderers[type] ? JSON.stringify( data ) : data );
    };
})( window );
